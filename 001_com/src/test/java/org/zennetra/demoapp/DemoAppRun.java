package org.zennetra.demoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.demo.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.zennetra.client.NotificationService;

import push.PushServer;

/**
 * The push demo's start (not a test): starts the push stand-in, runs DemoAppActivity under Robolectric,
 * logs in, has the stand-in push a message through its HTTP call, prints the screen's texts, saves
 * target/push-demo.png, logs out and stops. Run: mvn -o -q test -Dtest=DemoAppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class DemoAppRun {

    @Test
    public void run() throws Exception {
        PushServer server = PushServer.start(0, 0);
        System.setProperty("push.port", String.valueOf(server.xmppPort()));
        System.setProperty("push.httpPort", String.valueOf(server.httpPort()));
        Application app = RuntimeEnvironment.getApplication();
        DemoAppActivity activity = Robolectric.buildActivity(DemoAppActivity.class).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.messageTv);

        activity.findViewById(R.id.loginjanBtn).performClick();
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++, Thread.sleep(50)) start = shadowOf(app).getNextStartedService();
        // Robolectric records startService/stopService only: play Android's part
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        CharSequence before = message.getText();
        for (int i = 0; i < 100 && message.getText().equals(before); i++) {
            if (i % 10 == 0) send(server.httpPort(), "Hello from the push server");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + message.getText() + " | "
                + ((TextView) activity.findViewById(R.id.loginjanBtn)).getText() + " | "
                + ((TextView) activity.findViewById(R.id.logoutBtn)).getText());
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/push-demo.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.logoutBtn).performClick();
        if (shadowOf(app).getNextStoppedService() != null) service.destroy();
        server.stop();
    }

    /** The stand-in's HTTP call that pushes a message to every logged-in device. */
    private static void send(int httpPort, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/push/send?pushType=1&content="
                + java.net.URLEncoder.encode(content, "UTF-8")).openConnection();
        System.out.println("push: " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
