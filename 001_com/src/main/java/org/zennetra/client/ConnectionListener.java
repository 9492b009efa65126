package org.zennetra.client;

import android.util.Log;

/**
 * This class is to manage the connection listener for xmpp connection.
 *  
 */
public class ConnectionListener implements org.zennetra.c.e_2 {

    private static final String LOGTAG = LogUtil.getTag(ConnectionListener.class);
    private final XmppManager xmppManager;

    public ConnectionListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void a() {
        Log.d(LOGTAG, "connectionClosed()...");
        if (xmppManager.getConnection() != null && xmppManager.getConnection().e()) {
            xmppManager.getConnection().h();
        }
    }

    @Override
    public void a(Exception e) {
    	Log.d(LOGTAG, "connectionClosedOnError()...");
        if (xmppManager.getConnection() != null && xmppManager.getConnection().e()) {
            xmppManager.getConnection().h();
        }
    }

    @Override
    public void b(Exception e) {
        Log.d(LOGTAG, "reconnectionFailed()...");
    }

    @Override
    public void b() {
        Log.d(LOGTAG, "reconnectionSuccessful()...");
    }
}
