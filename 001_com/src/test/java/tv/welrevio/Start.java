package tv.welrevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.store.activity.LoadingActivity;
import com.velbeno.store.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StandIns;
import server.StoreServer;

/**
 * The store's start (not a test): starts the backend stand-in, points the app's hosts at it, runs
 * App and LoadingActivity under Robolectric until MainActivity shows, prints the home screen's
 * visible texts, saves target/home.png and stops the server. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {

    @Test
    public void run() throws Exception {
        StoreServer server = StandIns.startStore();
        try {
            MainActivity home = open();
            StringBuilder texts = new StringBuilder();
            collect(home.getWindow().getDecorView(), texts);
            System.out.println("Home screen:" + texts);
            View root = home.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            close();
            server.stop();
        }
    }

    /** The launcher screen until it starts home, then home with pictures and marquee loaded. */
    static LoadingActivity loading;
    private static ActivityController<MainActivity> homeController;

    /** Closes home (its tab pages leave the fragment cache). */
    public static void close() {
        if (homeController != null) homeController.pause().stop().destroy();
        homeController = null;
    }

    public static MainActivity open() throws InterruptedException {
        device();
        loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        homeController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(40);
        return homeController.get();
    }

    /** Lets the worker threads run and the main looper handle what they posted. */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The box is on a wired network (Robolectric's default network has no type name); the app is signed. */
    static void device() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate())};
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "ETHERNET");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** A certificate to sign with: the first of the JDK's trusted ones. */
    static byte[] certificate() {
        try (java.io.InputStream in = new java.io.FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(in, null);
            return store.getCertificate(store.aliases().nextElement()).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
