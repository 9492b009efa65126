/*
 * Stateless static helpers shared by the store's views and services. Formatters turn raw counts,
 * byte sizes and dates into label text. Package helpers query the PackageManager for versions and
 * launchable activities, and filter AppInfo lists by what is installed. Fresco helpers build a
 * resized ImageRequest and swap a new controller onto a SimpleDraweeView. The list helpers and
 * launchApp read the BaseApplication singleton, so the application must exist before they are
 * called; the other helpers work only on their arguments.
 */
package com.velbeno.store.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.service.DownloadService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 提供常用辅助工具类
 * 
 */

public class CommonUtils {

    /**
     * Rounds down to the leading digit of the largest matching power of ten, pads the rest with
     * zeros and marks the result as a lower bound. For example, 23456789 matches the 10000000
     * branch and 23456789 / 10000000 is 2, giving "2000万+"; 1234 gives "1000+". Values under 10,
     * including zero and negatives, are printed as they are.
     */
    public static String formatCount(long downloadNum) {
        String displayNum = null;
        if (downloadNum >= 100000000) {
            displayNum = String.valueOf(downloadNum / 100000000) + "亿+";
        } else if (downloadNum >= 10000000) {
            displayNum = String.valueOf(downloadNum / 10000000) + "000万+";
        } else if (downloadNum >= 1000000) {
            displayNum = String.valueOf(downloadNum / 1000000) + "00万+";
        } else if (downloadNum >= 100000) {
            displayNum = String.valueOf(downloadNum / 100000) + "0万+";
        } else if (downloadNum >= 10000) {
            displayNum = String.valueOf(downloadNum / 10000) + "万+";
        } else if (downloadNum >= 1000) {
            displayNum = String.valueOf(downloadNum / 1000) + "000+";
        } else if (downloadNum >= 100) {
            displayNum = String.valueOf(downloadNum / 100) + "00+";
        } else if (downloadNum >= 10) {
            displayNum = String.valueOf(downloadNum / 10) + "0+";
        } else {
            displayNum = String.valueOf(downloadNum);
        }
        return displayNum;
    }

    /**
     * Picks the largest binary unit, in steps of 1024, for which the value is at least one, and
     * prints one decimal place. For example, 1536 gives 1536 / 1024 = 1.5, so "1.5KB". Anything
     * under 1024, including zero and negatives, is printed as whole bytes, such as "500B".
     */
    public static String formatSize(long displaySize) {
        String displayString = null;
        DecimalFormat df = new DecimalFormat("#0.0");
        if (displaySize / 1024.0 / 1024.0 / 1024.0 >= 1) {
            // GB
            displayString = df.format(displaySize / 1024.0 / 1024.0 / 1024.0) + "GB";
        } else if (displaySize / 1024.0 / 1024.0 >= 1) {
            // MB
            displayString = df.format(displaySize / 1024.0 / 1024.0) + "MB";
        } else if (displaySize / 1024.0 >= 1) {
            // KB
            displayString = df.format(displaySize / 1024.0) + "KB";
        } else {
            displayString = displaySize + "B";
        }
        return displayString;
    }

    public static String formatDate(Date date) {
        // A new formatter is built on each call, using the default time zone. It yields eight
        // digits, year then month then day, with no separators.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(date);
        return dateStr;
    }

    /**
     * Reads this app's own versionCode. If the lookup throws for any reason, -1 is returned, so
     * callers can treat a negative value as unknown.
     */
    public static int getVersionCode(Context context) {
        int version = -1;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // no version code
        }
        return version;
    }

    public static boolean launchApp(String pkgName) {
        boolean result = false;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case nothing is started and false is returned.
        Intent startMain = BaseApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage(pkgName);
        if (startMain != null) {
            BaseApplication.getInstance().startActivity(startMain);
            result = true;
        }
        return result;
    }

    public static final void loadImage(Context context, SimpleDraweeView view, Uri uri) {
        loadImage(context, view, uri, null);
    }

    /**
     * The image is decoded no larger than the screen, so a large source is downsampled before it
     * reaches memory. A null uri leaves the view's current controller and image untouched. The
     * listener may be null.
     */
    public static final void loadImage(Context context, SimpleDraweeView view, Uri uri,
            ControllerListener<ImageInfo> listener) {
        if (uri != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ResizeOptions resize = new ResizeOptions(metrics.widthPixels, metrics.heightPixels);

            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
            builder.setResizeOptions(resize);
            ImageRequest request = builder.build();
            PipelineDraweeControllerBuilder ctrlBuilder = Fresco.newDraweeControllerBuilder();
            ctrlBuilder.setImageRequest(request);
            // Handing over the current controller lets the builder reuse it instead of allocating
            // a new one for each load.
            ctrlBuilder.setOldController(view.getController());
            ctrlBuilder.setControllerListener(listener);
            view.setController(ctrlBuilder.build());
        }
    }

    /**
     * Same pipeline as loadImage but with an explicit target size. A null uri is logged and
     * ignored, and the view is not cleared.
     */
    public static final void resizeImage(SimpleDraweeView view, Uri uri,
            ControllerListener<ImageInfo> listener, int width, int height) {
        if (uri == null) {
            Log.w("Utils", "resize drawee view uri is null.");
            return;
        }

        ResizeOptions resize = new ResizeOptions(width, height);
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        builder.setResizeOptions(resize);
        ImageRequest request = builder.build();
        PipelineDraweeControllerBuilder ctrlBuilder = Fresco.newDraweeControllerBuilder();
        ctrlBuilder.setImageRequest(request);
        ctrlBuilder.setOldController(view.getController());
        ctrlBuilder.setControllerListener(listener);
        view.setController(ctrlBuilder.build());
    }

    public static final void resizeImage(SimpleDraweeView view, Uri uri, int width, int height) {
        // A width or height of zero or less skips the load silently, without the null-uri warning,
        // so the view keeps whatever it showed.
        if (width > 0 && height > 0) {
            resizeImage(view, uri, null, width, height);
        }
    }

    /**
     * Spannable input is returned unchanged, keeping its spans. Any other text comes back as a
     * String with a space after every hyphen, so "a-b" becomes "a- b".
     */
    public static CharSequence insertDashSpace(CharSequence text) {
        String insertText = String.valueOf(text).replace("-", "- ");

        if (text instanceof Spannable) {
            return text;
        } else {
            return insertText;
        }
    }

    /**
     * The TextView's text is rebuilt from its plain string, so spans already on it are replaced.
     * Only the first occurrence of each keyword is coloured: for text "abcabc" and keyword "bc",
     * indexOf gives 1 and the span covers characters 1 to 3, leaving the second "bc" plain. A
     * keyword that is not found is skipped, and a null keyword array leaves the view untouched.
     */
    public static void highlightText(TextView source, int color, String... keywords) {
        if (keywords != null) {
            String text = source.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (String keyword : keywords) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                int start = text.indexOf(keyword);
                if (start != -1) {
                    style.setSpan(span, start, start + keyword.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            source.setText(style);
        }
    }

    /**
     * Treats not as an intent action and reports whether at least one activity resolves it. When
     * ParamUtils.isEmpty accepts the action, false is returned without querying.
     * MATCH_DEFAULT_ONLY limits the match to activities that declare CATEGORY_DEFAULT.
     */
    public static boolean hasActivityFor(Context context, String not) {
        boolean has = false;
        if (!ParamUtils.isEmpty(not)) {
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(not);
            List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                has = true;
            }
        }
        return has;
    }

    /**
     * 视图尚未完成布局时，等待布局完成后再请求焦点
     */
    public static void requestFocusWhenReady(final View view) {
        // A view with a non-zero size has already been laid out and can take focus at once.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.requestFocus();
        } else {

            // Otherwise focus waits for the first global layout pass that leaves the view with a
            // non-zero size. Earlier passes are ignored, and the listener stays registered until
            // then.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = view.getWidth();
                            int height = view.getHeight();
                            if (width > 0 && height > 0) {
                                // The listener removes itself before focusing, so later layout
                                // passes do not request focus again. Only this delayed path also
                                // makes the view focusable.
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                view.setFocusable(true);
                                view.requestFocus();

                            }
                        }
                    });
        }
    }

    /**
     * Starts from true, so any exception, including one from an empty task list, reports the app
     * as in the background.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // From API level 21, the app counts as in the foreground when any process with
            // foreground importance lists this package in its pkgList.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] activeProcesses = process.pkgList;
                        for (String activeProcess : activeProcesses) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
                processes.clear();
            } else {
                // Below API level 21, only the top task is fetched, and its top activity's package
                // is compared with this one.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo.get(0).topActivity.getPackageName()
                        .equals(context.getPackageName())) {
                    isInBackground = false;
                }
                taskInfo.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInBackground;
    }

    /**
     * Builds one JSON member without surrounding braces or commas, and the name is inserted
     * verbatim. For example, ("id", 5) gives "id": 5.
     */
    public static String toJsonField(String name, int value) {
        StringBuilder buf = new StringBuilder();
        buf.append("\"").append(name).append("\": ").append(value);
        return buf.toString();
    }

    /**
     * A string value is quoted and inserted verbatim. A null value is written as the JSON literal
     * null, so ("name", null) gives "name": null.
     */
    public static String toJsonField(String name, String value) {
        StringBuilder buf = new StringBuilder();
        buf.append("\"").append(name).append("\": ");
        if (value != null) {
            buf.append("\"").append(value).append("\"");
        } else {
            buf.append("null");
        }
        return buf.toString();
    }

    /**
     * 获取程序的版本号
     */
    public static int getPackageVersionCode(String pageName, Context context) {
        // Looks up any package by name. It returns -1 for a null or empty name and when the
        // package is not found.
        int versionCode = -1;
        if (pageName == null || "".equals(pageName)) {
            return versionCode;
        }
        try {
            // ---get the package info---
            PackageManager pm = context
                    .getPackageManager();
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed with their data kept.
            PackageInfo packageInfo = pm.getPackageInfo(pageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 获取程序的版本名称
     */
    public static String getPackageVersionName(String pageName, Context context) {
        // Mirrors getPackageVersionCode, but returns an empty string for an empty name or an
        // unknown package.
        if (TextUtils.isEmpty(pageName)) {
            return "";
        }
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context
                    .getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Shrinks the list in place to at most count entries, dropping installed apps first. The first
     * pass walks from the end and removes installed entries only while the list is still over
     * count; the second pass drops trailing entries until count is reached. For five entries and
     * count 3: with indices 1 and 4 installed, the first pass removes both and the second has
     * nothing to do; with only index 4 installed, the first pass removes it and the second drops
     * the new last entry.
     */
    public static void trimToCount(List<AppInfo> list, int count) {
        if (list != null) {
            BaseApplication app = BaseApplication.getInstance();
            // remove all installed
            if (list.size() > count) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (InstallHelper.isInstalled(app, list.get(i).getPackageName())) {
                        if (list.size() > count) {
                            list.remove(i);
                        }
                    }
                }
            }
            // remove to count
            if (list.size() > count) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.size() > count) {
                        list.remove(i);
                    }
                }
            }
        }

    }

    /**
     * Walking from the end keeps the indices still to be visited valid after each removal.
     */
    public static void removeInstalled(List<AppInfo> list) {
        if (list != null) {
            BaseApplication app = BaseApplication.getInstance();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (InstallHelper.isInstalled(app, list.get(i).getPackageName())) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * A count of zero or less skips trimming. The remaining entries are then passed to
     * DownloadService.updateStateFromFile one at a time, from last to first.
     */
    public static void enqueueDownloads(List<AppInfo> list, int count) {
        if (list != null) {
            if (count > 0) {
                CommonUtils.trimToCount(list, count);
            }
            for (int i = list.size() - 1; i >= 0; i--) {
                DownloadService.updateStateFromFile(list.get(i));
            }
        }
    }
    
    /**
     * With W = weight1 + weight2 - weight1 * weight2, the result is (color1 * weight1 * (1 -
     * weight2) + color2 * weight2) / W. For weights 0.5 and 0.5, W is 0.75 and the result is
     * color1 / 3 + 2 * color2 / 3.
     */
    public static int interpolateColor(int color1, float weight1, int color2, float weight2) {
        float W = weight1 + weight2 - weight1 * weight2;
        return (int) ((color1 * weight1 * (1 - weight2) + color2 * weight2) / W);
    }
    
    /**
     * Draws the view's text in the app's font (font.ttf) once it has loaded.
     */
    public static void applyTextStyle(TextView view) {
        // While customTypeface is null, the view keeps its current typeface.
        Typeface typeface = BaseApplication.getInstance().customTypeface;
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * 判断是否是TCL的设备
     */
    public static boolean isTclDevice()
    {
        // Only the all-upper and all-lower spellings inside Build.MODEL match. An empty or null
        // model returns false.
        return !TextUtils.isEmpty(Build.MODEL)&&(Build.MODEL.contains("TCL") || Build.MODEL.contains("tcl"));
    }
}
