package org.zennetra.client;

public class NotificationIq extends org.jivesoftware.smack.packet.IQ {
	private String notificationId;

	private Integer pushType;

	private String content;

	public NotificationIq() {
	}


	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("notification").append(" xmlns=\"").append(
				"androidpn:iq:notification").append("\">");
		if (notificationId != null) {
			buf.append("<id>").append(notificationId)
					.append("</id>");
		}
		if (pushType != null) {
			buf.append("<pushType>").append(pushType)
					.append("</pushType>");
		}
		if (content != null) {
			buf.append("<content>").append(content).append(
					"</content>");
		}

        buf.append("</").append("notification").append("> ");
		return buf.toString();
	}


	public String getNotificationId() {
		return notificationId;
	}


	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}


	public Integer getPushType() {
		return pushType;
	}


	public void setPushType(Integer pushType) {
		this.pushType = pushType;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}

}
