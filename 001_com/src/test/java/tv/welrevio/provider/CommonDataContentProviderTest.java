package tv.welrevio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velbeno.store.task.BackgroundImageTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StandIns;
import server.StoreServer;
import tv.welrevio.App;

/** Another app shares the store's background pictures through the provider's resolver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDataContentProviderTest {

    private static final Uri BACKGROUND = Uri.parse("content://tv.welrevio.commondata/t_background");

    @Test
    public void backgroundRowsGoThroughTheResolver() {
        Robolectric.setupContentProvider(CommonDataContentProvider.class, "tv.welrevio.commondata");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("type", "home");
        row.put("path", "/data/bg/home.jpg");
        resolver.insert(BACKGROUND, row);

        row.put("path", "/data/bg/home2.jpg");
        assertEquals(1, resolver.update(BACKGROUND, row, "type=?", new String[]{"home"}));
        Cursor c = resolver.query(BACKGROUND, new String[]{"path"}, "type=?", new String[]{"home"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("/data/bg/home2.jpg", c.getString(0));
        c.close();

        assertEquals(1, resolver.delete(BACKGROUND, "type=?", new String[]{"home"}));
        c = resolver.query(BACKGROUND, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** An insert answers with the new row's address. */
    @Test
    public void insertReturnsTheNewRow() {
        Robolectric.setupContentProvider(CommonDataContentProvider.class, "tv.welrevio.commondata");
        ContentValues row = new ContentValues();
        row.put("type", "home");
        row.put("path", "/data/bg/home.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri added = resolver.insert(BACKGROUND, row);
        assertNotNull(added);
        Cursor c = resolver.query(BACKGROUND, new String[]{"path"}, "_id=?", new String[]{added.getLastPathSegment()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("/data/bg/home.jpg", c.getString(0));
        c.close();
    }

    /** The start's background task keeps the home background's path where the provider reads it. */
    @Test
    @Config(application = App.class)
    public void theStartSharesTheHomeBackground() throws Exception {
        StoreServer server = StandIns.startStore();
        try {
            new BackgroundImageTask().run();   // LoadingActivity hands it to the executor
        } finally {
            StandIns.stopStore(server);
        }
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BACKGROUND,
                new String[]{"path"}, "type=?", new String[]{"home"}, "_id DESC");
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), new File(c.getString(0)).isFile());
        c.close();
    }
}
