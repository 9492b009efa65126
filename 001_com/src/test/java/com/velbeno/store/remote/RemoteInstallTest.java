package com.velbeno.store.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.AppResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/** A browser on the LAN talks to the TV's web server (WebService on port 1122, reached over loopback). */
@RunWith(RobolectricTestRunner.class)
public class RemoteInstallTest {

    private Application app;
    private ServiceController<WebService> service;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 1122)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopServer() {
        service.destroy();
    }

    @Test
    public void uploadedApkIsHandedToTheInstaller() throws Exception {
        File saved = archive("demo.apk", "tv.demo.chess", 3);

        assertEquals("{\"status\":1,\"id\":\"7\"}", upload("demo.apk", "7"));

        // the installer is opened at once, or from the install queue when silent installs are on
        Intent install;
        for (int i = 0; (install = shadowOf(app).getNextStartedActivity()) == null && i < 200; i++) {
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertTrue(saved.isFile());
    }

    @Test
    public void onlyApkFilesAndNewerVersionsAreInstalled() throws Exception {
        assertEquals("{\"status\":0,\"id\":\"1\"}", upload("notes.txt", "1"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "tv.demo.chess";
        installed.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(installed);
        File saved = archive("old.apk", "tv.demo.chess", 3);
        upload("old.apk", "2");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(saved.exists());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(AppResourceIds.ViewIds.toast_txt_view);
        assertEquals(app.getString(AppResourceIds.StringIds.remote_install_tip, "Chess"), toast.getText().toString());
    }

    @Test
    public void jsonpCallbackKeepsOnlyNameCharacters() throws Exception {
        assertEquals("alert1.cb_$({\"status\":\"0\"})",
                get("/server/connect?callback=alert(1)%3B.cb_%24%3C"));
    }

    /** Where an upload of this name is saved, with the package the archive holds. */
    private File archive(String name, String pkg, int versionCode) {
        File file = new File(DownloadFiles.getDownloadDir(app), DownloadFiles.getFileName(name) + ".apk");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Chess";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    private String upload(String name, String id) throws Exception {
        HttpURLConnection c = open("/server/fileupload?name=" + name + "&id=" + id);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[2048]);
        }
        return read(c);
    }

    private String get(String path) throws Exception {
        return read(open(path));
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:1122" + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
