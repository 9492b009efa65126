/*
 * Stores the login profile and a device UUID in ConfigStore under fixed string keys. Setters write
 * single keys; getters read them and fall back to null or -1. saveUserInfo copies a UserInfo into
 * the keys and then sets the login flag. clearUserInfo resets only the profile keys.
 */
package com.velbeno.store.utils;

import android.content.Context;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.bean.UserInfo;

import java.util.UUID;

public class UserPrefs {
	
    /**
     * Creates the ID on first call and saves it; later calls return the stored value. The text is
     * a random UUID with its four dashes removed, which leaves 32 hex characters.
     */
    public static String getOrCreateUuid(Context context) {
        String uuid = (String) ConfigStore.getInstance(context).getValue(2, "prefs_key_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            ConfigStore.getInstance(context).putValue(2, "prefs_key_uuid", uuid);
        }
        return uuid;
    }
	
	/**
	 * The login flag is the integer 0; isLoggedIn treats only 0 as logged in.
	 */
	public static void setLoggedIn(Context context) {
		ConfigStore.getInstance(context).putValue(0, "prefs_key_user_Login_flag", Integer.valueOf(0));
	}

	public static boolean isLoggedIn(Context context) {
		// Reads with a default of -1, so a flag that was never set returns false.
		Object value = ConfigStore.getInstance(context).getValue(0, "prefs_key_user_Login_flag", -1);
		if (value != null) {
			return (Integer) value == 0 ? true : false;
		}
		return false;
	}

	public static void setUserName(Context context, String name) {
		ConfigStore.getInstance(context).putValue(2, "prefs_key_user_name", name);
	}

	public static String getUserName(Context context) {
		Object value = ConfigStore.getInstance(context).getValue(2, "prefs_key_user_name", null);
		if (value != null) {
			return (String) value;
		}
		return null;
	}

	public static void setUserHead(Context context, String head) {
		ConfigStore.getInstance(context).putValue(2, "prefs_key_user_head", head);
	}

	public static String getUserHead(Context context) {
		Object value = ConfigStore.getInstance(context).getValue(2, "prefs_key_user_head", null);
		if (value != null) {
			return (String) value;
		}
		return null;
	}

	public static void setUserUid(Context context, String uid) {
		ConfigStore.getInstance(context).putValue(2, "prefs_key_user_uid", uid);
	}

	public static String getUserUid(Context context) {
		Object value = ConfigStore.getInstance(context).getValue(2, "prefs_key_user_uid", null);
		if (value != null) {
			return (String) value;
		}
		return null;
	}

	/**
	 * Each key is always read and written with the same first argument to ConfigStore. Mibi keys
	 * use 0, and the string keys use 2.
	 */
	public static void setUserMibi(Context context, int mibi) {
		ConfigStore.getInstance(context).putValue(0, "prefs_key_user_mibi", Integer.valueOf(mibi));
	}

	/**
	 * -1 is the read default and also the fallback for null, so "unset" and "cleared" give the
	 * same result.
	 */
	public static int getUserMibi(Context context) {
		Object value = ConfigStore.getInstance(context).getValue(0, "prefs_key_user_mibi", -1);
		if (value != null) {
			return (Integer) value;
		}
		return -1;
	}
	
	public static void setLoginType(Context context, String type) {
		ConfigStore.getInstance(context).putValue(2, "prefs_key_user_logintype", type);
	}

    public static String getLoginType(Context context) {
        Object value = ConfigStore.getInstance(context).getValue(2, "prefs_key_user_logintype", null);
        if (value != null) {
            return (String) value;
        }
        return null;
    }

    /**
     * Clears the string keys to null and sets mibi back to -1. The login flag is left unchanged.
     */
    public static void clearUserInfo(Context context) {
        ConfigStore params = ConfigStore.getInstance(context);
        params.putValue(2, "prefs_key_user_name", null);
        params.putValue(2, "prefs_key_user_uid", null);
        params.putValue(2, "prefs_key_user_logintype", null);
        params.putValue(2, "prefs_key_user_head", null);
        params.putValue(0, "prefs_key_user_mibi", Integer.valueOf(-1));
    }
    
    /**
     * The UserInfo getter values are stored as given, and the login flag is written last, after
     * every profile key.
     */
    public static void saveUserInfo(Context mContext, UserInfo userRspMsg) {
        setUserName(mContext, userRspMsg.getUserName());
        setUserUid(mContext, userRspMsg.getUid());
        setLoginType(mContext, userRspMsg.getLoginType());
        setUserHead(mContext, userRspMsg.getAvatar());
        setUserMibi(mContext, userRspMsg.getUserPoint());
        setLoggedIn(mContext);
    }
}
