package org.zennetra.client;

import java.security.MessageDigest;

/** The device id the push server knows a client by: the MD5 of its user name, in lower-case hex. */
public class DeviceIdUtil {

	public static String encode(String username) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(username.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException("MD5 error", e);
		}
	}
}
