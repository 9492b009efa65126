package com.velbeno.clientcommon.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.velbeno.clientcommon.request.RequestCallback;
import com.velbeno.clientcommon.request.RequestManager;
import com.velbeno.store.loader.ContentLoader;
import com.velbeno.store.request.ContactInfoRequest;
import com.velbeno.store.utils.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;

import server.StoreServer;

/** A request and its loader run by RequestManager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLayerTest {
    private StoreServer server;
    private int port;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what the screen would hear, under the names one of the screens uses. */
    static class Screen implements RequestCallback {
        int successId = -1, failureId = -1, finishedId = -1;
        ClientResponse response;

        @Override
        public void onSuccess(int id, ClientResponse r) { successId = id; response = r; }

        @Override
        public void onFailure(int id, ClientResponse r) { failureId = id; response = r; }

        @Override
        public void onStart(int id) { finishedId = id; }
    }

    @Before
    public void startServer() throws Exception {
        server = new StoreServer(new File("stubs/server/data.json"));
        port = server.start(0);
        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(UrlConfig.SERVER_PROPERTY);
    }

    private static void runUntilFinished(Screen screen) throws InterruptedException {
        for (int i = 0; i < 500 && screen.finishedId < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void contactInfoComesFromTheServerAndIsParsed() throws Exception {
        ContentLoader loader = new ContentLoader(context);
        Screen screen = new Screen();
        RequestManager.getInstance().execute(new RequestTask(context, new ContactInfoRequest(context, loader), screen, 7));
        runUntilFinished(screen);

        assertEquals(7, screen.successId);
        assertEquals(-1, screen.failureId);
        assertSame(loader, screen.response);
        assertEquals(200, loader.getResponseCode());
        assertEquals("10000", loader.getData().getQqNumber());
        assertEquals("http://127.0.0.1:" + port + "/files/qrcode.png", loader.getData().getQrcodeUrl());
    }

    @Test
    public void unreachableServerTakesTheFailurePath() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int closedPort = free.getLocalPort();
        free.close();
        System.setProperty(UrlConfig.SERVER_PROPERTY, "127.0.0.1:" + closedPort);

        ContentLoader loader = new ContentLoader(context);
        Screen screen = new Screen();
        RequestManager.getInstance().execute(new RequestTask(context, new ContactInfoRequest(context, loader), screen, 8));
        runUntilFinished(screen);
        assertEquals(8, screen.failureId);
        assertEquals(-1, screen.successId);
        assertEquals(-1, loader.getResponseCode());
        assertNull(loader.getData());
    }
}
