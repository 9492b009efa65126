package org.zennetra.client;

import android.util.Log;

/**
 * This class is to manage the connection listener for xmpp connection.
 *  
 */
public class ConnectionListener implements org.jivesoftware.smack.ConnectionListener {

    private static final String LOGTAG = LogUtil.getTag(ConnectionListener.class);
    private final XmppManager xmppManager;

    public ConnectionListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void connectionClosed() {
        Log.d(LOGTAG, "connectionClosed()...");
        if (xmppManager.getConnection() != null && xmppManager.getConnection().isConnected()) {
            xmppManager.getConnection().disconnect();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    	Log.d(LOGTAG, "connectionClosedOnError()...");
        if (xmppManager.getConnection() != null && xmppManager.getConnection().isConnected()) {
            xmppManager.getConnection().disconnect();
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.d(LOGTAG, "reconnectionFailed()...");
    }

    @Override
    public void reconnectionSuccessful() {
        Log.d(LOGTAG, "reconnectionSuccessful()...");
    }

    @Override
    public void reconnectingIn(int seconds) {
    }
}
