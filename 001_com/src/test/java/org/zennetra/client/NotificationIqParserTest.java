package org.zennetra.client;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIqParserTest {

    @Test
    public void parsesNotificationFieldsAndStopsAtItsEnd() throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type='set'><notification xmlns='androidpn:iq:notification'><id>42</id>"
                + "<pushType>1000</pushType><content>{\"token\":\"a&lt;b&amp;c\"}</content></notification><after/></iq>"));
        parser.next();
        parser.next();

        NotificationIq iq = (NotificationIq) new NotificationIqParser().parseIQ(parser);

        assertEquals("42", iq.getNotificationId());
        assertEquals(Integer.valueOf(1000), iq.getPushType());
        assertEquals("{\"token\":\"a<b&c\"}", iq.getContent());
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("notification", parser.getName());
    }
}
