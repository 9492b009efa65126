package org.zennetra.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbeno.clientcommon.util.ChannelUtil;

public final class ServiceManager {
	private static final String TAG = LogUtil.getTag(ServiceManager.class);

	public Context context;

	private String username;

	public static boolean running = false;

	public ServiceManager(Context context, String username) {
		try {
			this.context = context;
			
			Log.i(TAG, "创建ServiceManager,username:" + username.toLowerCase());
			LogUtil.appendLog(TAG,"创建ServiceManager,username:" + username.toLowerCase());
			
			this.username =  username.toLowerCase();
			
			//判断gt版，修改pushServer地址
			if ("gt".equals(ChannelUtil.getValue(context,"SERVER"))) {
				ServerConfig.xmppHost = "gt.push.example";
				ServerConfig.pushUrl = "http://gt.push.example/qmz_push/client/getMessage";
			} else {
				ServerConfig.xmppHost = "push.example";
				ServerConfig.pushUrl = "http://push.example/qmz_push/client/getMessage";
			}
			ServerConfig.xmppPort = 5223;
			ServerConfig.pointAtSetting();
		} catch (Exception e) {
			Log.e(TAG, "MD5 error," + e.getMessage());
		}
	}

	synchronized public void start() {
		if (!running) {
			running = true;
			new Thread(new Runnable() {
				public void run() {
					Intent intent = new Intent(
							context,
							NotificationService.class);
					intent.putExtra("username", username);
					context.startService(intent);
				}
			}).start();
		}
	}
	
	public void stop() {
		Intent intent = new Intent(context,NotificationService.class);
		context.stopService(intent);
		running = false;
		
		MessagePoller.lastMessageTime = System.currentTimeMillis();
	}

}
