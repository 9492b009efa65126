package org.zennetra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {

    @Test
    public void loggedInClientBroadcastsPushedNotification() throws Exception {
        PushServer server = PushServer.start(0, 0);
        System.setProperty("push.port", String.valueOf(server.xmppPort()));
        System.setProperty("push.httpPort", String.valueOf(server.httpPort()));
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.skyworth.qmz.push.action.RECEIVED_MESSAGE"));
        ServiceManager client = new ServiceManager(app, "Box-1");
        ServiceController<NotificationService> service = null;
        try {
            client.start();
            Intent start = null;
            for (int i = 0; i < 100 && start == null; i++, Thread.sleep(50)) {
                start = shadowOf(app).getNextStartedService();
            }
            assertNotNull(start);
            // Robolectric only records startService: run the service as Android would
            service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

            String deviceId = DeviceIdUtil.encode("box-1");
            for (int i = 0; i < 200 && !server.isOnline(deviceId); i++) Thread.sleep(50);
            assertTrue("device logged in", server.isOnline(deviceId));
            // the listener is added just after login returns: push until one arrives
            for (int i = 0; i < 50 && received.isEmpty(); i++) {
                assertEquals(1, server.send(deviceId, 1000, "{\"token\":\"a<b&c\"}"));
                for (int j = 0; j < 10 && received.isEmpty(); j++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            assertFalse(received.isEmpty());
            Intent got = received.get(0);
            assertNotNull(got.getStringExtra("NOTIFICATION_ID"));
            assertEquals(1000, got.getIntExtra("pushType", 0));
            assertEquals("{\"token\":\"a<b&c\"}", got.getStringExtra("content"));
        } finally {
            client.stop();
            if (service != null) service.destroy();
            server.stop();
        }
    }

    /** A sticky restart hands the service no intent; it still stops cleanly. */
    @Test
    public void serviceRestartedWithoutAnIntentStops() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        service.get().onStartCommand(null, 0, 1);
        service.destroy();
    }
}
