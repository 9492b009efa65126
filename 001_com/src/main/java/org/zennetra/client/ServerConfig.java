package org.zennetra.client;

public class ServerConfig {
	public static XmppManager xmppManager = null;

	/** The host name of the Androidpn server. */
	public static String xmppHost = "192.168.66.66";

	/** The port number of the Androidpn server. */
	public static int xmppPort = 5223;

	public static String pushUrl = "http://192.168.66.66:8080/qmz_push/client/getMessage"; 
}
