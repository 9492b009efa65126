package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbeno.store.service.TaskService;
import com.velbeno.store.task.BootRecommendTask;

/** After boot, hands BootRecommendTask to TaskService (declared for BOOT_COMPLETED). */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskService.enqueueDefaultTask(context, new BootRecommendTask());
    }
}
