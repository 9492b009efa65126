/*
 * Shows a full-screen slideshow of cached screen-saver images by cross-fading between two stacked
 * image views. onCreate loads the list and the saved start index, shows the first image and arms a
 * timer. Each timer runs one fade sequence, advances currentIndex and loads the next image into
 * the view that is fading in. The sequence's end listener then arms the timer for the opposite
 * sequence. Any key press or touch closes the screen, sometimes launching the current item's
 * intent, and onDestroy saves a resume index and evicts the shown images from Fresco's memory
 * cache.
 */
package com.velbeno.store.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.cache.CacheFiles;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.data.ScreenSaverRepository;
import com.velbeno.store.bean.IntentParams;
import com.velbeno.store.bean.ScreenSaverData;
import com.velbeno.store.manager.PageStatTracker;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import tv.welrevio.R;

public class ScreenSaversActivity extends BaseActivity.SimpleActivity {

    /**
     * Never wraps; every read reduces it modulo the list size.
     */
    private int currentIndex = 0;
    private List<ScreenSaverData> screenSavers;
    private SimpleDraweeView firstScreen;
    private SimpleDraweeView secondScreen;
    private ObjectAnimator fadeOutFirst;
    private ObjectAnimator fadeInFirst;
    private ObjectAnimator fadeOutSecond;
    private ObjectAnimator fadeInSecond;
    private AnimatorSet firstSequence, secondSequence;
    /**
     * Set in onPause; from then on loadScreenSaver leaves the images unchanged while the timers
     * keep running.
     */
    private boolean paused = false;
    /**
     * Checked again on the UI thread after each timer's sleep, because the timer threads are never
     * stopped.
     */
    private boolean destroyed = false;
    /**
     * Each file URI shown, keyed by path, so that onDestroy can evict it from Fresco's memory
     * cache.
     */
    private ArrayMap<String, Uri> uriCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageStatTracker.getInstance().start();

        screenSavers = ScreenSaverRepository.getInstance().getScreenSavers();
        if (screenSavers == null || screenSavers.size() == 0) {
            finish();
            return;
        }

        Integer lastIndex = (Integer) ConfigStore.getInstance(context).getValue(0,
                "prefs_key_last_screen_savers", 0);
        // A negative stored value falls back to item 0. Larger values are kept and reduced modulo
        // the list size when read.
        currentIndex = lastIndex >= 0 ? lastIndex : 0;
        int index = currentIndex;
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("start", "播放屏保");
        param.put("time", String.valueOf(index)); // 开始位置
        MobclickAgent.onEvent(BaseApplication.getInstance(), "screen_saver", param);

        uriCache = new ArrayMap<String, Uri>();
        setContentView(R.layout.activity_screen_savers);

        // Needs initViews to have already set firstScreen and both sequences. The first image goes
        // into the visible view, and the first timer will fade it over to secondScreen.
        loadScreenSaver(firstScreen);
        scheduleNextAnimation(firstSequence, secondScreen);
    }

    @Override
    protected final String getPageName() {
        return "ScreenSaversActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        firstScreen = (SimpleDraweeView) findViewById(R.id.screen1);
        secondScreen = (SimpleDraweeView) findViewById(R.id.screen2);
        
        secondScreen.setAlpha(0);

        fadeOutFirst = ObjectAnimator.ofFloat(firstScreen, "alpha", 1, 0);
        fadeInFirst = ObjectAnimator.ofFloat(firstScreen, "alpha", 0, 1);
        fadeOutSecond = ObjectAnimator.ofFloat(secondScreen, "alpha", 1, 0);
        fadeInSecond = ObjectAnimator.ofFloat(secondScreen, "alpha", 0, 1);
        fadeOutFirst.setDuration(2000);
        fadeInFirst.setDuration(1000);
        fadeOutSecond.setDuration(2000);
        fadeInSecond.setDuration(1000);

        firstSequence = new AnimatorSet();
        // firstScreen fades out over 2 s, then secondScreen fades in over 1 s; secondSequence
        // mirrors this in the other direction.
        firstSequence.play(fadeOutFirst).before(fadeInSecond);
        firstSequence.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleNextAnimation(secondSequence, firstScreen);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        secondSequence = new AnimatorSet();
        secondSequence.play(fadeOutSecond).before(fadeInFirst);
        secondSequence.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleNextAnimation(firstSequence, secondScreen);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }
    
    /**
     * Sleeps on a new thread for the current item's display time. It then starts the given fade on
     * the UI thread, advances currentIndex and loads the next image into screen, the view being
     * faded in. Example: duration 8 waits 8000 ms, while duration 0 or 2 is raised to the 3-second
     * floor of 3000 ms.
     */
    private void scheduleNextAnimation(final AnimatorSet sequence, final SimpleDraweeView screen) {
        if (destroyed) {
            return;
        }
        new Thread() {
            @Override
            public void run() {

                try {
                    ScreenSaverData data = screenSavers.get(currentIndex % screenSavers.size());
                    Thread.sleep((data.getDuration() > 3 ? data.getDuration() : 3) * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed during the sleep.
                        if (destroyed) {
                            return;
                        }
                        sequence.start();
                        currentIndex++;
                        // The image is requested while the other view is still in its 2 s
                        // fade-out, ahead of this view's fade-in.
                        loadScreenSaver(screen);
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the item at currentIndex modulo the list size from its cached file; with 3 items and
     * currentIndex 4 it shows item 1. If the file is missing, it clears the repository, the stored
     * version and the resume index, then closes, because the list can no longer be shown.
     */
    private void loadScreenSaver(SimpleDraweeView view) {
        if (paused) {
            return;
        }
        ScreenSaverData data = screenSavers.get(currentIndex % screenSavers.size());
        String fileName = DownloadFiles.getFileName(data.getImg());
        String path = CacheFiles.getCachePath(context, "screensavers", fileName);
        File file = new File(path);
        
        if (file.exists()) {
            Uri uri = UriUtil.parseUriOrNull("file://" + path);
            if (!uriCache.containsKey(path)) {
                uriCache.put(path, uri);
            }
            
            CommonUtils.loadImage(context, view, uri, null);
        } else {
         // 资源被删除的情况下，清空保存的数据
            ScreenSaverRepository.getInstance().clear();
            ConfigStore spMgr = ConfigStore.getInstance(context);
            spMgr.putValue(2, "prefs_key_screen_savers_version", null);
            spMgr.putValue(0, "prefs_key_last_screen_savers", Integer.valueOf(0));
            finish();
        }
    }

    public static void saveLastIndex(Context context, int index) {
        ConfigStore.getInstance(context).putValue(0,
                "prefs_key_last_screen_savers", Integer.valueOf(index));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenSavers != null && screenSavers.size() != 0) {
            // Saves the index one before currentIndex, adding the size first so the result stays
            // non-negative. With 3 items, currentIndex 4 saves 0 and currentIndex 0 saves 2.
            saveLastIndex(context, (currentIndex + screenSavers.size() - 1) % screenSavers.size());
        }
        PageStatTracker.getInstance().stop();
        
        // This must be set before the cancels, because cancelling an AnimatorSet also calls
        // onAnimationEnd, which would otherwise arm another timer.
        destroyed = true;
        if (firstSequence != null) {
            firstSequence.cancel();
        }
        if (secondSequence != null) {
            secondSequence.cancel();
        }
        if (uriCache != null) {
            for (Uri uri : uriCache.values()) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(uri);
            }
        }
    }

    /**
     * Starts the intent of the item at currentIndex, if it has one, and logs its action. Any
     * failure, such as no activity being able to handle it, is caught and printed.
     */
    private void launchIntent() {
        try {
            ScreenSaverData data = screenSavers.get(currentIndex % screenSavers.size());
            if (data.getIntent() != null) {
                Intent intent = data.getIntent().toIntent();
                // Intents for another package, or for no package, get FLAG_ACTIVITY_NEW_TASK.
                // setFlags replaces the existing flags instead of adding to them.
                if (!getPackageName().equals(intent.getPackage())) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                String action = data.getIntent().getAction();
                ArrayMap<String, String> param = new ArrayMap<String, String>();
                param.put("action", "" + action);
                MobclickAgent.onEvent(BaseApplication.getInstance(), "screen_saver", param);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key-down closes the screen and is consumed, and only Enter or D-pad center also
        // launches the current item. Key-up events get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                launchIntent();
            }
            finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch-down launches the current item and closes the screen. Unlike key events, the
        // touch still goes on to normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            launchIntent();
            finish();
        }
        return super.dispatchTouchEvent(event);
    }
}
