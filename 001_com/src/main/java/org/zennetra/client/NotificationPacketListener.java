package org.zennetra.client;

import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class NotificationPacketListener implements PacketListener {
    private static final String TAG = LogUtil.getTag(NotificationPacketListener.class);
    
    private final XmppManager xmppManager;

    public NotificationPacketListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof NotificationIq) {
        	NotificationIq notificationIq = (NotificationIq) packet;
        	Log.d(TAG, "push客户端收到数据：" + notificationIq.getChildElementXML());
        	LogUtil.appendLog(TAG, "push客户端收到数据：" + notificationIq.getChildElementXML());
			if (notificationIq.getChildElementXML()
					.contains(
							"androidpn:iq:notification")) {
				String notificationId = notificationIq.getNotificationId();
				Integer pushType = notificationIq.getPushType();
				String content = notificationIq.getContent();

				Log.d(TAG, "类型：" + pushType);
				Log.d(TAG, "内容：" + content);
				
				LogUtil.appendLog(TAG, "push type：" + pushType);
				LogUtil.appendLog(TAG, "push content：" + content);
				// Broadcast the received notification
				Intent intent = new Intent(
						"com.skyworth.qmz.push.action.RECEIVED_MESSAGE");
				intent.putExtra("NOTIFICATION_ID", notificationId);
				intent.putExtra("pushType", pushType);
				intent.putExtra("content", content);
				this.xmppManager.getContext().sendBroadcast(intent);
				
				MessagePoller.lastMessageTime = System.currentTimeMillis();
			} else {
				LogUtil.appendLog(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaaa");
			}
        }
    }

}
