/*
 * Runs queued Runnables through per-group TaskManager instances, using a started service to keep
 * that work going. enqueueTask queues the task first and then starts the service with the group
 * id. That order means onStartCommand starts the manager of a group that already has work waiting.
 */
package com.velbeno.store.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velbeno.clientcommon.TaskPriority;
import com.velbeno.store.manager.TaskManager;
import com.velbeno.store.util.TaskType;

public class TaskService extends Service {

    /**
     * 将Runnable加入到对应分组的任务队列，同时启动Service
     */
    public static void enqueueTask(Context context, Runnable r, int group) {
        TaskManager.getInstance(group).enqueue(r);
        
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("taskId", group);
        context.startService(intent);
    }

    public static void enqueueDefaultTask(Context context, Runnable r) {
        enqueueTask(context, r, TaskPriority.getDefault());
    }

    public static void enqueueGroupC(Context context, Runnable r) {
        enqueueTask(context, r, TaskType.groupC);
    }

    public static void enqueueGroupD(Context context, Runnable r) {
        enqueueTask(context, r, TaskType.groupD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, which goes to the default handling without
        // starting any group.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        int groupId = intent.getIntExtra("taskId", -1);
        // -1 marks an intent that has no taskId extra.
        if (groupId != -1) {
            TaskManager.getInstance(groupId).start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
