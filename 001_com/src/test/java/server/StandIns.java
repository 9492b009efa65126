package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.UrlConfig;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the backend stand-in the app is pointed at, the bound DownloadService, waiting. */
public final class StandIns {

    private StandIns() {
    }

    /** Starts the stand-in on a free loopback port with the given data and points the app's hosts at it. */
    public static StoreServer startStore(File data) throws Exception {
        StoreServer server = new StoreServer(data);
        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + server.start(0));
        return server;
    }

    public static StoreServer startStore() throws Exception {
        return startStore(new File("stubs/server/data.json"));
    }

    public static void stopStore(StoreServer server) {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    /** The host installs a signed package. */
    public static void install(Context context, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The host binds the declared service: screens get the real DownloadService's binder. */
    public static DownloadService bindDownloadService(Context context) {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        Intent bind = new Intent(context, DownloadService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, DownloadService.class), service.onBind(bind));
        return service;
    }

    /** The remote: each key goes down and up through the screen's window, as a TV's input does, then a frame is drawn. */
    public static void press(Activity screen, int... keys) {
        android.view.ViewRootImpl window = screen.getWindow().getDecorView().getViewRootImpl();
        if (!screen.hasWindowFocus()) window.windowFocusChanged(true);  // the screen in front has the remote
        for (int key : keys) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                window.dispatchInputEvent(new KeyEvent(now, now, action, key, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
