package com.velbeno.clientcommon;

/** The client's settings for the key service: which key the device asks for. */
public class AppConfig {
    private static final AppConfig CONFIG = new AppConfig();
    /** The custom vod key (see KeyService's "item_custom_vod_key_strategy"). */
    public String keyName = "vod";

    public static AppConfig getConfig() {
        return CONFIG;
    }
}
