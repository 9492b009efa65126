package org.zennetra.client;

import org.xmlpull.v1.XmlPullParser;

public class NotificationIqParser implements org.jivesoftware.smack.provider.IQProvider {

    public NotificationIqParser() {
    }

    @Override
    public org.jivesoftware.smack.packet.IQ parseIQ(XmlPullParser parser) throws Exception {
        NotificationIq notificationIq = new NotificationIq();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("id".equals(parser.getName())) {
                    notificationIq.setNotificationId(parser.nextText());
                }
                
                if ("pushType".equals(parser.getName())) {
                    notificationIq.setPushType(Integer.valueOf(parser.nextText()));
                }
                
                if ("content".equals(parser.getName())) {
                    notificationIq.setContent(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("notification"
                        .equals(parser.getName())) {
                    done = true;
                }
            }
        }
        return notificationIq;
    }
}
