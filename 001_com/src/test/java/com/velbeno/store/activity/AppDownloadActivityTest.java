package com.velbeno.store.activity;

import static com.velbeno.store.activity.AppDetailsActivityTest.texts;
import static server.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.R;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.service.DownloadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.StandIns;
import server.StoreServer;

/** The download manager screen: unfinished downloads, their dialog, edit mode and delete. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadActivityTest {
    private static StoreServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StoreServer(new File("stubs/server/data.json"));
        base = "127.0.0.1:" + server.start(0);
        System.setProperty("store.server", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsAnUnfinishedDownloadAndDeletesItInEditMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.bindDownloadService(app);
        AppInfo chess = new AppInfo();   // a download not started yet, a second row on the line
        chess.setName("Chess");
        chess.setPackageName("tv.demo.chess");
        chess.setApkUrl("http://" + base + "/files/tv.demo.chess_3.apk");
        AppDownloadDbHelper.getInstance().saveDownloading(chess);
        // a paused download: its row and its partial file, as DownloadService leaves them
        AppInfo info = new AppInfo();
        info.setName("Video Player");
        info.setPackageName("tv.demo.player");
        info.setVersionCode(12);
        info.setApkUrl("http://" + base + "/files/tv.demo.player_12.apk");
        info.setApkSize(307546);
        AppDownloadDbHelper.getInstance().saveDownloading(info);
        File file = DownloadFiles.getFileByUrl(app, info.getApkUrl());
        new FileOutputStream(file).write(new byte[1000]);

        AppDownloadActivity activity = Robolectric.buildActivity(AppDownloadActivity.class,
                new Intent("com.velbeno.store.intent.AppDownload")).setup().get();
        View manager = activity.findViewById(R.id.manager_view);
        waitFor(() -> manager.getVisibility() == View.VISIBLE);
        assertEquals(View.FOCUSABLE, manager.getFocusable());  // the remote reaches the manager line on any Android
        assertEquals("Video Player", activity.downloadList.get(activity.downloadList.size() - 1).getTitle());
        // "You may also like" below the rows: DOWN from a row of the last line reaches it, UP comes back and OK opens the first row's dialog
        android.support.v7.widget.RecyclerView liked = activity.findViewById(R.id.app_recommend_recycler_view);
        waitFor(() -> liked.getChildCount() > 0);
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(liked.hasFocus());
        StandIns.press(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("download_dialog");
        assertEquals("Chess", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.common_dialog_title_tv)).getText().toString());
        dialog.dismiss();

        manager.performClick();  // edit mode
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));  // select all
        manager.performClick();  // delete the selected rows
        waitFor(() -> !file.exists() && AppDownloadDbHelper.getInstance().getAllDownloading() == null);
        waitFor(() -> texts(activity.getWindow().getDecorView())
                .contains(app.getString(R.string.app_download_empty_tip)));
        assertTrue(activity.downloadList.isEmpty());
    }
}
