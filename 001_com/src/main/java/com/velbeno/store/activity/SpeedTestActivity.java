/*
 * Measures download speed for about fifteen seconds and shows the result. Up to three test URLs
 * from the intent go onto a stack for a SpeedTestTask running on its own thread, whose speed
 * callbacks move the dial and, after the first seconds, collect samples. A second thread counts
 * seconds, then stops the task and either shows a trimmed average on the UI thread or closes the
 * screen. A task failure shows an error view and stops the task. The result page is reached by
 * flipping through three layouts, and Enter or the centre key closes it only once the third layout
 * is shown.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.remote.IpAddressUtils;
import com.velbeno.store.task.SpeedTestTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.FlipAnimator;
import com.velbeno.store.widget.SpeedProgressView;
import com.velbeno.store.widget.SpeedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class SpeedTestActivity extends Activity {
    private TextView speedText, rateText, rangeText;   // 显示速度的TextView,和速度说明
    private TextView confirmButton;  //确认按钮
    private View layoutPrimary, layoutSecondary, layoutTertiary; //测速页的三个布局
    private FlipAnimator speedLayoutHelper; //动画
    /**
     * Written by the timer thread and read by the speed callback to decide when samples start
     * counting.
     */
    private int elapsedSeconds = 0;  //已经耗费的秒数
    /**
     * Filled by the speed callback and sorted in place by trimmedAverage at the end.
     */
    private List<Long> speedSamples; //速度样本
    private Stack<String> urlStack; //url列表
    private SpeedTestTask speedTester;  //速度检测的控制类
    private SpeedView speedView; //速度表盘
    private SpeedProgressView speedProgressView; //进度条



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        urlStack = new Stack<>();
        String test_url1 = getIntent().getStringExtra("test_url1");
        String test_url2 = getIntent().getStringExtra("test_url2");
        String test_url3 = getIntent().getStringExtra("test_url3");

        // Pushed in reverse so test_url1 ends up on top of the stack, test_url3 at the bottom;
        // empty extras are skipped.
        if (!ParamUtils.isEmpty(test_url3)) {
            urlStack.push(test_url3);
        }
        if (!ParamUtils.isEmpty(test_url2)) {
            urlStack.push(test_url2);
        }
        if (!ParamUtils.isEmpty(test_url1)) {
            urlStack.push(test_url1);
        }

        // With no usable URL the activity finishes before any layout is set, so none of the view
        // fields are assigned.
        if (urlStack.size() == 0) {
            finish();
            return;
        }

        setContentView(AppResourceIds.LayoutIds.speed_test);

        speedView = (SpeedView) findViewById(AppResourceIds.ViewIds.speed_view);
        speedProgressView = (SpeedProgressView) findViewById(AppResourceIds.ViewIds.speed_progress_view);


        layoutPrimary = findViewById(AppResourceIds.ViewIds.speed_layout);
        layoutSecondary = findViewById(AppResourceIds.ViewIds.speed_layout1);
        layoutTertiary = findViewById(AppResourceIds.ViewIds.speed_layout2);
        speedLayoutHelper = new FlipAnimator(layoutPrimary, layoutSecondary, layoutTertiary);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font2.ttf");
        speedText = (TextView) findViewById(AppResourceIds.ViewIds.content1);
        rateText = (TextView) findViewById(AppResourceIds.ViewIds.content2);
        rangeText = (TextView) findViewById(AppResourceIds.ViewIds.content3);
        speedText.setTypeface(typeface);
        rateText.setTypeface(typeface);
        rangeText.setTypeface(typeface);

        confirmButton = (TextView) findViewById(AppResourceIds.ViewIds.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        speedSamples = new ArrayList<>();

        speedTester = new SpeedTestTask(urlStack, new SpeedTestTask.SpeedTestListener() {
            @Override
            public void onSpeedUpdate(long speed) {
                // Early readings are discarded: samples are kept only once the timer counter has
                // reached 5, though the dial still shows every reading.
                if (elapsedSeconds >= 5) {
                    speedSamples.add(speed);
                }
                speedView.setSpeed(speed);
            }

            @Override
            public void onTestFailed() {
                // The failure callback is not assumed to arrive on the UI thread, so view changes
                // are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError();
                    }
                });
            }
        });
        new Thread(speedTester).start();
        // The task thread and the timer thread are started together, so the fifteen-second window
        // and the test begin at the same time.
        startTimer();
        AnalyticsEvents.reportSpeedTestAction();
    }

    /**
     * 开启秒表
     */
    private void startTimer() {

        new Thread() {
            @Override
            public void run() {
                speedProgressView.setMaxProgress(15.0F);
                speedProgressView.start10();
                // Pre-increment makes the counter take values 1 to 15 with one-second sleeps,
                // about fifteen seconds in all, and leaves it at 16 when the loop ends.
                while (++elapsedSeconds <= 15) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If the task has already stopped, for example after a failure, the timer does
                // nothing more and the error view stays.
                if (speedTester.isRunning()) {
                    speedTester.stop();
                    if (speedSamples.size() > 0) {
                        final long average = trimmedAverage(speedSamples);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResult(average);
                            }
                        });
                    } else {
                        // No samples were kept, so the screen closes without a result.
                        finish();
                    }
                }
            }
        }.start();

    }

    /**
     * Sorts the list, drops the top and bottom tenth, and averages the rest. Example: 20 samples
     * give a removeCount of 2, so the two highest and two lowest are removed and the remaining 16
     * are averaged. With fewer than 10 samples nothing is removed, and an empty list returns 0.
     * The caller's list is changed in place.
     */
    static long trimmedAverage(List<Long> speedSamples) {
        Collections.sort(speedSamples);
        int removeCount = speedSamples.size() / 10;
        for (int i = 0; i < removeCount; i++) {
            speedSamples.remove(speedSamples.size() - 1);
            speedSamples.remove(0);
        }

        long sum = 0;
        for (Long speed : speedSamples) {
            sum += speed;
        }
        return (speedSamples.size() > 0) ? sum / speedSamples.size() : 0;
    }

    /**
     * 显示结果
     *
     * @param average
     */
    private void showResult(long average) {
        // The layout flip starts before the texts are filled, so the values are in place as the
        // result layout appears.
        speedLayoutHelper.flip();
        // Speed is treated as bytes per second and shown in file-size units followed by "/s".
        speedText.setText(Formatter.formatFileSize(BaseApplication.getInstance(), average) + "/s");
        rateText.setText(formatRange(average));
        String ipAddress = IpAddressUtils.getLocalIpAddress();
        if (ipAddress != null) {
            rangeText.setText(ipAddress);
        } else {
            // Without a local IP address its title view is hidden.
            findViewById(AppResourceIds.ViewIds.title3).setVisibility(View.GONE);
        }
        confirmButton.requestFocus();
    }

    /**
     * 显示错误
     */
    private void showError() {
        findViewById(AppResourceIds.ViewIds.speed_error_layout).setVisibility(View.VISIBLE);
        speedView.setVisibility(View.GONE);
        speedProgressView.setVisibility(View.GONE);
        if (speedTester != null) {
            // The task is stopped so the timer thread later finds it not running and leaves the
            // error view in place.
            speedTester.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the task on destroy ends the network test when the screen closes before the
        // timer does.
        if (null != speedTester) {
            speedTester.stop();
        }
    }

    private String formatRange(long speed) {
        String range = "";

        // Thresholds are in bytes per second; each is one eighth of the bit rate on its label.
        // Example: 65536 bytes/s times 8 is 524288 bits/s, the 512 Kbs boundary, and 131072
        // bytes/s gives 1 Mbs.
        if (speed < 65536) {
            range = "0 ~ 512Kbs";
        } else if (speed < 131072) {
            range = "512Kbs ~ 1Mbs";
        } else if (speed < 262144) {
            range = "1Mbs ~ 2Mbs";
        } else if (speed < 524288) {
            range = "2Mbs ~ 4Mbs";
        } else if (speed < 1048576) {
            range = "4Mbs ~ 8Mbs";
        } else if (speed < 1572864) {
            range = "8Mbs ~ 12Mbs";
        } else if (speed < 2621440) {
            range = "12Mbs ~ 20Mbs";
        } else if (speed < 6553600) {
            range = "20Mbs ~ 50Mbs";
        } else if (speed < 13107200) {
            range = "50Mbs ~ 100Mbs";

        } else {
            range = "100Mbs以上";
        }

        return range;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter and centre key presses are always consumed so they never reach the views. They
        // close the screen only when the third layout is visible and no flip is running.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (layoutTertiary.getVisibility() == View.VISIBLE && !speedLayoutHelper.isFlipping()) {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
