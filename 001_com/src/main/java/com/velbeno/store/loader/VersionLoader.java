/*
 * Checks for an app update by parsing an XML stream into a NewVersionInfo. When an upgrade is
 * available, it adds the app's current version, the upgrade type and the path of an already
 * downloaded package. handleStream fills the object tag by tag, and postProcess relies on that
 * object, so it must run after handleStream. The full download URL is also saved in ConfigStore.
 */
package com.velbeno.store.loader;

import com.velbeno.store.utils.CommonUtils;
import android.content.Context;
import android.text.TextUtils;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.utils.UrlConfig;

import java.io.File;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionLoader extends BaseStreamLoader {

    private NewVersionInfo versionInfo;

    public VersionLoader(Context context) {
        super(context);
    }

    public NewVersionInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    protected boolean handleStream(InputStream stream) throws Exception {
        boolean success = false;

        // With namespace awareness on, getName returns the local tag name without any prefix.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser pullParser = factory.newPullParser();
        pullParser.setInput(stream, "UTF-8");
        int eventType = pullParser.getEventType();

        // A fresh object for each parse, so values from an earlier response don't carry over; tags
        // missing from the XML leave the object's defaults in place.
        this.versionInfo = new NewVersionInfo();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // running is checked before each event. If it is cleared mid-parse, false is returned
            // and versionInfo is left partly filled.
            if (!this.running) {
                return success;
            }
            switch (eventType) {

                case XmlPullParser.START_TAG: {
                    String tagName = pullParser.getName();

                    // Tags are matched by name at any depth, and a repeated tag overwrites the
                    // earlier value. nextText returns the element's text and leaves the parser on
                    // its end tag, which the next() at the bottom of the loop then moves past.
                    if (tagName.equals("status")) {
                        String status = pullParser.nextText();
                        versionInfo.setStatus(ParamUtils.parseInt(status));
                    } else if (TextUtils.equals(tagName, "version")) {
                        String version = pullParser.nextText();
                        versionInfo.setNewVersion(ParamUtils.parseInt(version));
                    } else if (TextUtils.equals(tagName, "versionName")) {
                        String versionName = pullParser.nextText();
                        versionInfo.setNewVersionName(versionName);
                    } else if (TextUtils.equals(tagName, "url")) {
                        String url = pullParser.nextText();
                        versionInfo.setUrl(url);
                    } else if (TextUtils.equals(tagName, "level")) {
                        String level = pullParser.nextText();
                        versionInfo.setLevel(ParamUtils.parseInt(level));
                    } else if (TextUtils.equals(tagName, "size")) {
                        String size = pullParser.nextText();
                        versionInfo.setSize(ParamUtils.parseInt(size));
                    } else if (TextUtils.equals(tagName, "md5")) {
                        String md5 = pullParser.nextText();
                        versionInfo.setMd5(md5);
                    } else if (TextUtils.equals(tagName, "time")) {
                        String time = pullParser.nextText();
                        versionInfo.setTime(time);
                    } else if (TextUtils.equals(tagName, "desc")) {
                        String desc = pullParser.nextText();
                        versionInfo.setDesc(desc);
                    } else if (TextUtils.equals(tagName, "thirdPartyUpgrade")) {
                        String upgrade = pullParser.nextText();
                        // Only the exact text "1" turns this on; "true" or "0" leave it false.
                        versionInfo.setThirdPartyUpgrade("1".equals(upgrade));
                    }
                    break;
                }

                // End tags, text and other events need no handling; the loop just moves on to the
                // next event.
                case XmlPullParser.END_TAG: {
                    break;
                }

                default: {
                    break;
                }

            }

            eventType = pullParser.next();
        }
        // Reached only when the whole document was read while running stayed set.
        success = true;
        return success;
    }

    @Override
    protected boolean postProcess() {
        // With no upgrade available, the extra lookups are skipped and the base postProcess
        // decides the result.
        if (!versionInfo.isUpgradable()) {
            return super.postProcess();
        }

        // The URL from the XML is turned into a full URL, which is stored in ConfigStore and used
        // to look up an already downloaded file.
        String mainUrl = UrlConfig.buildMainUrl(versionInfo.getUrl());
        ConfigStore.getInstance(context).putValue(2, "new_version_app_url", mainUrl);
        versionInfo.setCurrVersion(CommonUtils.getVersionCode(context));
        versionInfo.setCurrVersionName(CommonUtils.getPackageVersionName(context.getPackageName(), context));
        int upgradeType = ParamUtils.getUpgradeType(context);
        versionInfo.setUpgradeType(upgradeType);

        // record the cache path of an already downloaded apk, if any
        File apkFile = DownloadFiles.getDownloadedFile(context, mainUrl);
        // A missing file, or a path that isn't a regular file such as a directory, clears the
        // cache path.
        if (apkFile == null || !apkFile.isFile()) {
            versionInfo.setCachePath(null);
        } else {
            versionInfo.setCachePath(apkFile.getAbsolutePath());
        }
        // Both branches end in the base postProcess, so its result is returned either way.
        return super.postProcess();
    }
}
