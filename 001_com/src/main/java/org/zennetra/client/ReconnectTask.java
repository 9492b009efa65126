package org.zennetra.client;

import android.util.Log;

public class ReconnectTask extends Thread {

    private static final String LOGTAG = LogUtil.getTag(ReconnectTask.class);

    private final XmppManager xmppManager;

    private int attempts;

    ReconnectTask(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        attempts = 0;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Log.d(LOGTAG, "Trying to reconnect in " + getReconnectDelay() + " seconds");
                sleep(getReconnectDelay() * 1000L);
                xmppManager.connect();
                attempts++;
            }
        } catch (InterruptedException e) {
        	final InterruptedException ie = e;
            xmppManager.getHandler().post(new Runnable() {
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(ie);
                }
            });
        }
    }
    
    private int getReconnectDelay() {
        if (attempts >= 8) {
            return 3600; // 1 hour
        }
        switch (attempts) {
            case 0:
				return 30; // 30 seconds
            case 1:
				return 30; // 30 seconds
            case 2:
                return 60; // 1 minute
            case 3:
				return 60; // 1 minute
            case 4:
				return 120; // 2 minutes
            case 5:
				return 120; // 2 minutes
            case 6:
				return 300; // 5 minutes
            case 7:
				return 300; // 5 minutes
        }
		return 300; // 5 minutes
    }

}
