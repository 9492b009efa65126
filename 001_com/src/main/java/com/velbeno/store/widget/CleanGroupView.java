/*
 * Runs a memory-clean screen: it inflates a layout holding a result background, a CleanView and a
 * WaveView, and startClean drives them through scan, clean and result phases. A background thread
 * does the slow work (memory queries, killing background apps, timed sleeps) and posts each UI
 * step to the main looper. WaterLevelAnimator animates the WaveView's level, wave shift and
 * amplitude. If ConfigStore shows a clean less than 10 minutes ago, the screen goes straight to
 * the result.
 */
package com.velbeno.store.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.clean.AppCleanUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanGroupView extends RelativeLayout {

    private WaterLevelAnimator waterLevelAnimator;
    private WaveView waveView;
    private CleanView cleanView;
    private View resultBg;

    public CleanGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public CleanGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CleanGroupView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the child views belong to this layout before
        // findViewById runs.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        layoutInflater.inflate(AppResourceIds.LayoutIds.clean_group_view, this, true);
        resultBg = findViewById(AppResourceIds.ViewIds.result_bg);
        cleanView = (CleanView) findViewById(AppResourceIds.ViewIds.clean_view);
        waveView = (WaveView) findViewById(AppResourceIds.ViewIds.wave_view);
        waterLevelAnimator = new WaterLevelAnimator(waveView);
    }

    public void startClean() {
        // The scanning animation starts at once on the calling thread; everything else happens in
        // the worker.
        cleanView.startScanning();
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean finished = false;
                    // Reads the time of the last clean, with -1 as the default, which always
                    // counts as too old.
                    Object cleanTimeValue = ConfigStore.getInstance(BaseApplication.getInstance()).getValue(3, "prefs_key_clean_time", -1L);
                    if (cleanTimeValue != null) {
                        long lastCleanTime = (Long) cleanTimeValue;
                        // 10 * 60 * 1000 = 600,000 ms, so a clean at 12:00:00 skips any start
                        // before 12:10:00.
                        if (lastCleanTime + 10 * 60 * 1000 > System.currentTimeMillis()) {
                            // 上次清理在10分钟之内，不需要继续清了
                            finished = true;
                        }
                    }
                    if (finished) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                waterLevelAnimator.stop();
                                String summaryText = getResources().getString(AppResourceIds.StringIds.clean_text6);
                                cleanView.showRocket("", summaryText);
                                resultBg.setVisibility(View.VISIBLE);
                                waveView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // 第一阶段，扫描内存占用情况
                        ConfigStore.getInstance(BaseApplication.getInstance()).putValue(3, "prefs_key_clean_time", Long.valueOf(System.currentTimeMillis()));
                        final long totalMemory = AppCleanUtils.getTotalMemory();
                        final long availMemory = AppCleanUtils.getAvailMemory(BaseApplication.getInstance());
                        // Fraction of memory in use; with 2048 MB total and 512 MB free it is
                        // 0.75, shown as "75%", and usedMb is "1536".
                        final float ratio = (float) ((totalMemory - availMemory) / (double) totalMemory);
                        final String usedMb = "" + (int) ((totalMemory - availMemory) / 1048576L);
                        try {
                            // Gives the scanning animation 3 s before the summary appears.
                            Thread.sleep(3000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cleanView.showSummary((int) (ratio * 100.0F) + "%", usedMb);
                                // The water rises from empty to the fraction in use.
                                waterLevelAnimator.fillTo(0, ratio);
                            }
                        });
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // 第二阶段，清理后台应用，液面下降
                        AppCleanUtils.killBackgroundApps((Activity) getContext());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Ends the rising set before building the falling one from ratio
                                // to 0.
                                waterLevelAnimator.stop();
                                waterLevelAnimator.fillTo(ratio, 0);
                                cleanView.startSweeping();
                            }
                        });
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 第三阶段，清理后报告成绩
                        final long newAvailMemory = AppCleanUtils.getAvailMemory(BaseApplication.getInstance());
                        // Memory freed, in MB.
                        final String freedMb = "" + (int) ((newAvailMemory - availMemory) / 1048576L);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                waterLevelAnimator.stop();
                                String summaryText = getResources().getString(AppResourceIds.StringIds.clean_text4, freedMb);
                                cleanView.showRocket("", summaryText);
                                resultBg.setVisibility(View.VISIBLE);
                                waveView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds a new AnimatorSet on each fillTo; stop only ends the most recent one.
     */
    public class WaterLevelAnimator {

        private WaveView waveView;
        private AnimatorSet animatorSet;

        public WaterLevelAnimator(WaveView view) {
            waveView = view;
        }

        /**
         * Replaces the stored set without ending the old one, so callers call stop first, as
         * startClean does.
         */
        public void fillTo(float from, float to) {
            buildAnimators(from, to);
            waveView.setShowWave(true);
            if (animatorSet != null) {
                animatorSet.start();
            }
        }

        private void buildAnimators(float from, float to) {
            List<Animator> animatorList = new ArrayList<Animator>();
            // ObjectAnimator sets this by name through the matching setter on WaveView; the shift
            // loops from 0 to 1 every second.
            ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0F, 1F);
            waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
            waveShiftAnim.setDuration(1000L);
            waveShiftAnim.setInterpolator(new LinearInterpolator());
            animatorList.add(waveShiftAnim);
            // The level moves from 'from' to 'to' over 2 s, slowing as it arrives.
            ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", from, to);
            waterLevelAnim.setDuration(2000L);
            waterLevelAnim.setInterpolator(new DecelerateInterpolator());
            animatorList.add(waterLevelAnim);
            // The amplitude swings between almost zero and 0.05, 5 s each way, without end.
            ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.0001F, 0.05F);
            amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
            amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
            amplitudeAnim.setDuration(5000L);
            amplitudeAnim.setInterpolator(new LinearInterpolator());
            animatorList.add(amplitudeAnim);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
        }

        /**
         * Ends every animator in the set, including the repeating ones, so they stop updating
         * WaveView.
         */
        public void stop() {
            if (animatorSet != null) {
                animatorSet.end();
            }
        }

    }

}
