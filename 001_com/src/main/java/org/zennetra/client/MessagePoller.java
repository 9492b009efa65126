package org.zennetra.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePoller {
	private static final String TAG = LogUtil.getTag(MessagePoller.class);

	private Context context;
	
	private static MessagePoller instance = null;
	
	public static volatile long lastMessageTime = 0L;
	
	public static MessagePoller getInstance() {
		if (instance == null)
			instance = new MessagePoller();
		return instance;
	}

	synchronized public void startPolling(Context context, String username, long atRound) {
		this.context = context;
		MessagePollTask run = new MessagePollTask(username, atRound);
		Thread pollTask = new Thread(run);
		lastMessageTime = System.currentTimeMillis();
		run.setStartTime(lastMessageTime);
		pollTask.setDaemon(true);
		pollTask.setName("getMessageThread");
		pollTask.start();
	}

	private class MessagePollTask implements Runnable {
		private long startTime;

		protected void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		private String username;
		
		private long delay;

		MessagePollTask(String username, long delay) {
			this.username = username;
			this.delay = delay;
		}

		@Override
		public void run() {
			try {
				if (this.delay > 0) {
					Thread.sleep(delay);
					if (ServerConfig.xmppManager != null)
						ServerConfig.xmppManager.disconnect();
				} else {
					Thread.sleep(5000);
				}

				if (context != null) {
					Log.i(TAG, "time1:" + startTime + ",time2:" + lastMessageTime);
					int myTimes = 0;
					while (startTime == lastMessageTime && myTimes <= 60) {
						Log.i(TAG, "start get message,url:" + ServerConfig.pushUrl + ",deviceId:"+ DeviceIdUtil.encode(username.toLowerCase()));
						LogUtil.appendLog(TAG, "start get message,url:" + ServerConfig.pushUrl);
						Map<String, String> param = new HashMap<String, String>();
						String deviceId = DeviceIdUtil.encode(username.toLowerCase());
						param.put("deviceId", deviceId);
						String result = HttpUtil.request(param, ServerConfig.pushUrl);
						Log.i(TAG, "result:" + result);
						LogUtil.appendLog(TAG, "result:" + result);
						
						if (result != null && !"".equals(result)) {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.has("PUSHTYPE")) {
								Integer pushType = jsonObj.get("PUSHTYPE") == null ? 0 : jsonObj.getInt("PUSHTYPE");
								String content = !jsonObj.has("content") ? "" : jsonObj.getString("content");

								Log.i(TAG, "类型：" + pushType);
								Log.i(TAG, "内容：" + content);
								
								Intent intent = new Intent("com.skyworth.qmz.push.action.RECEIVED_MESSAGE");
								intent.putExtra("NOTIFICATION_ID", "");
								intent.putExtra("pushType", pushType);
								intent.putExtra("content", content);
								context.sendBroadcast(intent);
							}
						}
						Thread.sleep(5000);
						++myTimes;
					}
				} else {
					Log.e(TAG, "mContext is null,need to reboot!");
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException! exception:" + e.getMessage());
			} catch (RuntimeException e) {
				Log.e(TAG, "get msg fail,send disline! exception:" + e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, "exception:" + e.getMessage());
			} finally {
				Log.d(TAG, "http get message end!");
			}
		}
	}
}
