package com.zennetra.skydatasdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennetra.skydatareportimpl.database.DatabaseManager;
import com.zennetra.skydatareportimpl.model.RecordInfo;
import com.zennetra.skydatasdk.dynamicload.DynamicLoader;
import com.zennetra.skydatasdk.dynamicload.FolderManager;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyDataReportTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final List<JSONObject> packs = new CopyOnWriteArrayList<>();

    /** Month-old rows are purged at init; events go to the collector in packs of the set number, merged. */
    @Test
    public void eventsReachTheCollectorInPacks() throws Exception {
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", exchange -> {
            if ("/event".equals(exchange.getRequestURI().getPath())) {
                packs.add(JSON.parseObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
            }
            byte[] ok = "{\"status\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        collector.start();
        System.setProperty("store.server", "127.0.0.1:" + collector.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            x.Ext.init(app);
            // the SDK keeps one database and collector for the process, whichever test started it
            SkyDataReport.getInstance().setTestServerHost("http://127.0.0.1:" + collector.getAddress().getPort());
            DatabaseManager.getInstance().modifyRecordInfoReadyToSend();
            DatabaseManager.getInstance().deleteRecordInfoReadyToSend();
            store("old", System.currentTimeMillis() - 31 * DAY);
            store("recent", System.currentTimeMillis() - 29 * DAY);
            SkyDataReport sdk = SkyDataReport.getInstance();
            sdk.initDataSdk(app, 1, "key", "test");
            assertEquals(1, DatabaseManager.getInstance().queryEventInfoCount());

            sdk.setPackNumberOfEvent(3);
            sdk.sendEvent(new EventInfo("e1", "open", "page"));
            sdk.sendEvent(new EventInfo("e2", "open", "page"));
            awaitPacks(1);
            assertEquals("[e1x1, e2x1, recentx1]", ids(0));

            sdk.sendEvent(new EventInfo("e3", "open", "page"));
            sdk.sendEvent(new EventInfo("e3", "open", "page"));
            sdk.sendEvent(new EventInfo("e4", "open", "page"));
            awaitPacks(2);
            assertEquals("[e3x2, e4x1]", ids(1));
        } finally {
            System.clearProperty("store.server");
            collector.stop(0);
        }
    }

    /** A local jar made for another base version is dropped and the app's own jar copied in its place. */
    @Test
    public void jarWithWrongBaseVersionIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderManager folders = DynamicLoader.getInstance().getFolderManager();
        folders.createDirTree(app);
        File local = new File(folders.obtainDefaultFolder(app), FolderManager.DEFAULT_PATH);
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(local));
        jar.putNextEntry(new JarEntry("META-INF/versioninfo.properties"));
        jar.write("sdkpackagename=com.zennetra.skydatasdk\nsdkbaseversion=10000\nsdkimplversion=1\n".getBytes("UTF-8"));
        jar.close();

        Object impl = DynamicLoader.getInstance().obtainDexClassLoader(app)
                .loadClass("com.zennetra.skydatareportimpl.SkyDataReportImpl").newInstance();
        assertEquals("10001", FileUtil.obtainPropertiesFromJarFile(local).getProperty("sdkbaseversion"));
        assertEquals(10110, ((IDataReport) impl).obtainSdkImplementsVerison());
    }

    private static void store(String id, long time) {
        EventInfo event = new EventInfo(id, "open", "page");
        event.setEventTime(time);
        DatabaseManager.getInstance().save(new RecordInfo(event));
    }

    private void awaitPacks(int n) throws InterruptedException {
        for (int i = 0; i < 500 && packs.size() < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, packs.size());
    }

    /** The pack's event ids, sorted, each with its count. */
    private String ids(int pack) {
        JSONArray events = packs.get(pack).getJSONArray("events");
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < events.size(); i++) {
            ids.add(events.getJSONObject(i).getString("eventId") + "x" + events.getJSONObject(i).getIntValue("count"));
        }
        return ids.toString();
    }
}
