/*
 * Sends user-action analytics events through the Umeng MobclickAgent SDK. Each static method
 * builds a small String-to-String attribute map and passes it to MobclickAgent.onEvent with a
 * fixed event ID. Many methods share one event ID and differ only in their attribute key or value,
 * so the analytics console groups them under that ID. Most methods use
 * BaseApplication.getInstance() as the Context, and none keep state between calls.
 * reportRemoteApkInstall is the only method that calls another method of this class.
 */
package com.velbeno.store.utils;

import com.velbeno.clientcommon.util.ChannelUtil;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsEvents {

    /**
     * Sends event=install_all under the ID essential_install_all. reportClickOneEvent uses the
     * same ID, so the two are told apart only by the "event" value.
     */
    public static void reportInstallAllEvent() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "install_all");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "essential_install_all", event);
    }
    
    /**
     * Shares the essential_install_all ID with reportInstallAllEvent and differs only in the value
     * click_one.
     */
    public static void reportClickOneEvent() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "click_one");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "essential_install_all", event);
    }

    /**
     * Start, success, pause, install_success and reportRemoteDownload all go to download_app_2.
     * The lifecycle methods use the key "event", while reportRemoteDownload uses the key "remote".
     */
    public static void reportDownloadStart() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "download_start");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "download_app_2", event);
    }

    public static void reportDownloadSuccess() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "download_success");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "download_app_2", event);
    }

    public static void reportDownloadPaused() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "download_pause");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "download_app_2", event);
    }

    /** The uninstall of an older version, made to install a downgrade, failed. */
    public static void reportUninstallFailed() {
        // Passes no attribute map, so this event carries only its ID and is counted without any
        // breakdown.
        MobclickAgent.onEvent(BaseApplication.getInstance(), "uninstall_failed");
    }

    /**
     * Grouped under download_app_2 rather than the app_install ID, so it counts with the download
     * lifecycle events.
     */
    public static void reportInstallSuccess() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "install_success");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "download_app_2", event);
    }

    /**
     * app_detail group: relative_click and screen_shot_click are the two values under the key
     * "event".
     */
    public static void reportRelativeClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "relative_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_detail", event);
    }

    public static void reportScreenShotClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "screen_shot_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_detail", event);
    }

    /**
     * app_manager_new collects several attribute keys ("event", "uninstall", "apk"). A query on
     * that ID has to filter by key as well as by value.
     */
    public static void reportOpenAppClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "open_app_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    /**
     * The three uninstall methods put where the uninstall started (page, menu, long_click) under
     * the key "uninstall".
     */
    public static void reportUninstallPage() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("uninstall", "page");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    public static void reportUninstallMenu() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("uninstall", "menu");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    public static void reportUninstallLongClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("uninstall", "long_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    public static void reportUpdateAll() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "update_all");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    /**
     * Sends two events. The first adds the fixed apk=install to the app_manager_new totals. The
     * second sends apkName under apk_manager to apk_install, so each name is counted there; for
     * example, "demo.apk" gives {apk_manager=demo.apk}.
     */
    public static void reportApkInstall(String apkName) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("apk", "install");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);

        ArrayMap<String, String> event2 = new ArrayMap<String, String>();
        event2.put("apk_manager", apkName);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "apk_install", event2);
    }

    public static void reportApkDelete() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("apk", "delete");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    public static void reportApkDeleteAll() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("apk", "deleteAll");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    /**
     * Private; it runs only as the first step of reportRemoteApkInstall.
     */
    private static void reportRemoteInstall() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "remoteInstall");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_manager_new", event);
    }

    /**
     * Uses the same two-event pattern as reportApkInstall: event=remoteInstall goes to
     * app_manager_new through reportRemoteInstall, then the remote label goes under "remote" to
     * apk_install.
     */
    public static void reportRemoteApkInstall(String remote) {
        reportRemoteInstall();

        ArrayMap<String, String> event2 = new ArrayMap<String, String>();
        event2.put("remote", remote);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "apk_install", event2);
    }

    /**
     * Uses the download_app_2 ID, like the download lifecycle methods, but under the key "remote".
     * Its values do not mix with the "event" values.
     */
    public static void reportRemoteDownload(String remote) {
        ArrayMap<String, String> event2 = new ArrayMap<String, String>();
        event2.put("remote", remote);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "download_app_2", event2);
    }


    /**
     * low_app_install_error and low_app_download are separate IDs, each with a single fixed
     * "event" value.
     */
    public static void reportInstallError() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "install_error");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "low_app_install_error", event);
    }

    public static void reportLowAppDownload() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "download_app");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "low_app_download", event);
    }

    /**
     * app_not_install has two values, not_inatall and not_inatall_error. Dashboards must match
     * these exact strings.
     */
    public static void reportAppNotInstalled() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "not_inatall");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_not_install", event);
    }

    public static void reportAppNotInstallError() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "not_inatall_error");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_not_install", event);
    }

    /**
     * app_install group: normal, system, adb and oem_backdoor are the values under "event" that
     * tell install paths apart.
     */
    public static void reportNormalInstall() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "normal");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_install", event);
    }

    public static void reportSystemInstall() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "system");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_install", event);
    }

    public static void reportAdbInstall() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "adb");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_install", event);
    }

    public static void reportOemBackdoorInstall() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "oem_backdoor");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_install", event);
    }

    /**
     * search_enter group: four fixed values record which screen and control opened search.
     */
    public static void reportSearchMainClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "main_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_enter", event);
    }

    public static void reportSearchMainMenu() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "main_menu");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_enter", event);
    }

    public static void reportSearchListClick() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "list_click");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_enter", event);
    }

    public static void reportSearchListMenu() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "list_menu");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_enter", event);
    }

    /**
     * In the app_start group, the exit methods use the key "app_exit", while the start methods use
     * the key "event".
     */
    public static void reportLoadingExit() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("app_exit", "loading_exit");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_start", event);
    }

    public static void reportMainExit() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("app_exit", "main_exit");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_start", event);
    }

    /**
     * The only method that sends with a Context passed in by the caller instead of
     * BaseApplication.getInstance().
     */
    public static void reportAppStart(Context context) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "app_start");
        MobclickAgent.onEvent(context, "app_start", event);
    }

    public static void reportLoadingStart() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "loading_start");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_start", event);
    }

    public static void reportMainStart() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "main_start");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_start", event);
    }

    /**
     * Appends the error text to a fixed prefix, so "timeout" becomes "dns_error:timeout". Each
     * distinct error string becomes its own attribute value.
     */
    public static void reportDnsError(String error) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("event", "dns_error:" + error);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "dns_error", event);
    }

    /**
     * manager_apk_download mixes the keys download, open and action. Download and open pass the
     * caller's string through unchanged.
     */
    public static void reportManagerApkDownload(String download) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("download", download);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "manager_apk_download", event);
    }
    
    public static void reportManagerApkOpen(String open) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("open", open);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "manager_apk_download", event);
    }

    /**
     * Clean and speed_test share the key "action" under manager_apk_download.
     */
    public static void reportCleanAction() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("action", "clean");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "manager_apk_download", event);
    }

    public static void reportSpeedTestAction() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("action", "speed_test");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "manager_apk_download", event);
    }

    /**
     * Passes the caller's type string through unchanged as the only attribute of home_broad_cast.
     */
    public static void reportHomeBroadcast(String type) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("type", type);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "home_broad_cast", event);
    }

    /**
     * search_app_vod counts searches with count=app or count=vod. The open methods below share
     * this ID but use other keys.
     */
    public static void reportSearchAppCount() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("count", "app");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    public static void reportSearchVodCount() {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("count", "vod");
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    /**
     * Sends two attributes in one event: for example, from "home" gives {open=app,
     * open_app_from=home}.
     */
    public static void reportOpenAppFrom(String from) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("open", "app");
        event.put("open_app_from", from);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    /**
     * Mirrors reportOpenAppFrom with open=vod and the key open_vod_from.
     */
    public static void reportOpenVodFrom(String from) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("open", "vod");
        event.put("open_vod_from", from);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    /**
     * The vod_app_download and vod_app_open keys also go to search_app_vod and carry the caller's
     * string as the value.
     */
    public static void reportVodAppDownload(String download) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("vod_app_download", download);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    public static void reportVodAppOpen(String open) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("vod_app_open", open);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "search_app_vod", event);
    }

    /**
     * app_list uses app_download for downloads and open for opens, each with the caller's string
     * as the value.
     */
    public static void reportAppListDownload(String download) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("app_download", download);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_list", event);
    }

    public static void reportAppListOpen(String open) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("open", open);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "app_list", event);
    }

    /**
     * Joins the current process name and on/off with an underscore; for example, a processName of
     * "p" with on=true gives "p_on". Each process is counted separately.
     */
    public static void reportInitOnOff(boolean on) {
        String onOff = on ? "on" : "off";
        String str = BaseApplication.getInstance().processName + "_" + onOff;
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("onOff", str);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "skyreport_init_on_off", event);
    }

    /**
     * Sends three attributes: code, url and their concatenation with no separator. For example,
     * 404 and "/api/list" give url_code "404/api/list". The event is sent through
     * BaseApplication.getInstance().
     */
    public static void reportHttpError(Context context, String url, int code) {
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("code", String.valueOf(code));
        event.put("url", url);
        event.put("url_code", code + url);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "http_error", event);
    }
    
   /**
    * Always sends the same fixed Chinese text as the value. No size or path is included.
    */
   public static void reportStorageInsufficient() {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("event", "存储空间不足");
       MobclickAgent.onEvent(BaseApplication.getInstance(), "storage_insufficient", event);
   }
    
   /**
    * Sends nothing if tabId, tabName or position is null; title is added only when present. The
    * event ID is built from the tab and position: tabId 3 with position "2" gives
    * "event_home_3_2", so each pair has its own ID.
    */
   public static void reportHomeTabClick(Integer tabId, String tabName, String position, String title) {
       if (tabId == null || tabName == null || position == null) {
           return;
       }
       
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("tabId", String.valueOf(tabId));
       // Channel comes from ChannelUtil for the running application, so events can be split by
       // distribution channel.
       event.put("channel", ChannelUtil.getChannel(BaseApplication.getInstance()));
       event.put("position", position);
       event.put("tabName", tabName);
       if(title != null){
           event.put("title", title);
       }
       
       StringBuilder stringBuilder = new StringBuilder("event_home");
       stringBuilder.append("_").append(tabId.intValue()).append("_").append(position);
       MobclickAgent.onEvent(BaseApplication.getInstance(), stringBuilder.toString(), event);
   }
   
   /**
    * The caller chooses both the key and the value, and each call sends one attribute to
    * common_setting.
    */
   public static void reportCommonSetting(String key, String value) {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put(key, value);
       MobclickAgent.onEvent(BaseApplication.getInstance(), "common_setting", event);
   }
   
   /**
    * The boolean is sent as the text "true" or "false" under a key chosen by the caller.
    */
   public static void reportAppRecommend(String key, boolean value) {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put(key, String.valueOf(value));
       MobclickAgent.onEvent(BaseApplication.getInstance(), "app_recommend", event);
   }
   
   /**
    * Adds "_click" to the key and sends the fixed value click; for example, "music" gives
    * {music_click=click}.
    */
   public static void reportAppRecommendClick(String key) {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put(key + "_click", "click");
       MobclickAgent.onEvent(BaseApplication.getInstance(), "app_recommend", event);
   }
   
   /**
    * lottery group: app_click carries the caller's key string, and center_btn is always click.
    */
   public static void reportLotteryAppClick(String key) {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("app_click", key);
       MobclickAgent.onEvent(BaseApplication.getInstance(), "lottery", event);
   }
   
   public static void reportLotteryCenterClick() {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("center_btn", "click");
       MobclickAgent.onEvent(BaseApplication.getInstance(), "lottery", event);
   }
   
   /**
    * The caller's key is sent as the value of "click" in home_head.
    */
   public static void reportHomeHeadClick(String key) {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("click", key);
       MobclickAgent.onEvent(BaseApplication.getInstance(), "home_head", event);
   }
   
   /**
    * Sends the fixed event=click under app_topic.
    */
   public static void reportAppTopicClick() {
       ArrayMap<String, String> event = new ArrayMap<String, String>();
       event.put("event", "click");
       MobclickAgent.onEvent(BaseApplication.getInstance(), "app_topic", event);
   }

   //应用排行榜位置
   public static void reportAppRanking(int row, int column) {
      // Joins row and column with an underscore, so row 1, column 4 becomes "1_4". Both numbers
      // keep any sign as given.
      ArrayMap<String, String> event = new ArrayMap<String, String>();
      event.put("position", row + "_" + column);
      MobclickAgent.onEvent(BaseApplication.getInstance(), "app_ranking", event);
   }

   //视频排行榜位置
   public static void reportVodRanking(int row, int column) {
      // Uses the same row_column format as reportAppRanking under the ID vod_ranking.
      ArrayMap<String, String> event = new ArrayMap<String, String>();
      event.put("position", row + "_" + column);
      MobclickAgent.onEvent(BaseApplication.getInstance(), "vod_ranking", event);
   }

    // 直播频道列表
    public static void reportLiveDataHttp(boolean httpResult) {
        // The boolean result is sent as "true" or "false" under the key "http" in live_data.
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("http", String.valueOf(httpResult));
        MobclickAgent.onEvent(BaseApplication.getInstance(), "live_data", event);
    }

    // 直播频道活动
    public static void reportLiveDataCategory(String category, String channel) {
        // Sends the category and channel names together as one live_data event.
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("cateName", category);
        event.put("channelName", channel);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "live_data", event);
    }

    // 直播频道下载
    public static void reportLiveDataDownload(String channel) {
        // live_data download events carry the channel string under the key "download".
        ArrayMap<String, String> event = new ArrayMap<String, String>();
        event.put("download", channel);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "live_data", event);
    }

    //退出推荐apk上报
    public static void reportExitRecommendClick(String position, String appName, String pkg, String appId){
        // Sends nothing if appName, position or pkg is null. appId is not checked and is put into
        // the map as given.
        if (appName == null || position == null || pkg == null) {
            return;
        }

        ArrayMap<String, String> event = new ArrayMap<String, String>();
        // Adds the distribution channel, as reportHomeTabClick does, so exit-recommend clicks can
        // be split by channel.
        event.put("channel", ChannelUtil.getChannel(BaseApplication.getInstance()));
        event.put("position", position);
        event.put("appName", appName);
        event.put("pkg", pkg);
        event.put("appId", appId);
        MobclickAgent.onEvent(BaseApplication.getInstance(),"event_exit_recommend_click", event);
    }
}
