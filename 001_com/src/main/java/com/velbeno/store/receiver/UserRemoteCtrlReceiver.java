/*
 * Listens for push messages. For push type 1000 it reads a token from the JSON content and starts
 * a LoginTask with it, and any other type is only logged.
 */
package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velbeno.store.task.LoginTask;
import com.velbeno.store.task.TaskExecutor;

/**
 * 用来监听推送过来的遥控消息(用户登录状态同步)
 */
public class UserRemoteCtrlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.skyworth.qmz.push.action.RECEIVED_MESSAGE".equals(action)) {
            // A missing pushType reads as -1, which never matches.
            int notificationPushType = intent.getIntExtra("pushType", -1);
            String notificationContent = intent.getStringExtra("content");

            Log.i("Androidpn_", "notificationPushType:" + notificationPushType);
            Log.i("Androidpn_", "notificationContent:" + notificationContent);

            final int PUSH_USER_LOGIN = 1000;
            if (PUSH_USER_LOGIN == notificationPushType) {// 登录
                Log.i("UserRemoteCtrlReceiver", "PUSH_USER_LOGIN");

                JsonParser parser = new JsonParser();
                // The content must be a JSON object with a string token field. Otherwise these
                // calls throw, because nothing here catches them.
                JsonElement el = parser.parse(notificationContent);
                JsonObject jsonObject = el.getAsJsonObject();
                String token = jsonObject.get("token").getAsString();

                TaskExecutor.execute(new LoginTask(token));
            }

        }
    }
}
