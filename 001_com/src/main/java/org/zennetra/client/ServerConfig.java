package org.zennetra.client;

public class ServerConfig {
	public static XmppManager xmppManager = null;

	/** The host name of the Androidpn server. */
	public static String xmppHost = "192.168.66.66";

	/** The port number of the Androidpn server. */
	public static int xmppPort = 5223;

	public static String pushUrl = "http://192.168.66.66:8080/qmz_push/client/getMessage"; 

	/**
	 * The setting that points the client at its push server (stand-in: stubs/push): system properties
	 * push.host (this machine by default), push.port (XMPP) and push.httpPort (the HTTP poll).
	 */
	static void pointAtSetting() {
		xmppHost = System.getProperty("push.host", "127.0.0.1");
		xmppPort = Integer.getInteger("push.port", xmppPort);
		pushUrl = "http://" + xmppHost + ":" + Integer.getInteger("push.httpPort", 5280) + "/qmz_push/client/getMessage";
	}
}
