/*
 * Status bar view showing an HH:mm clock, a network icon and, depending on the app package, a user
 * avatar. A Handler message chain started on attach and cancelled on detach redraws the clock at
 * the start of each minute. A connectivity broadcast receiver, also tied to attach and detach,
 * refreshes the network icon whenever connectivity changes.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示时间、用户头像和网络状态
 */
public class HomeStatusView extends RelativeLayout {
    private TextView timeView; // 显示时间文本
    private ImageView networkIcon; // 显示网络状态图像
    private ConnectivityReceiver receiver; // 网络更新广播接收者
    private ConnectivityManager connectivityManager; // 网络连接管理器
    private HomeUserHeadLayout userHeadLayout;

    public HomeStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HomeStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeStatusView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("SimpleDateFormat")
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.home_status_view, this, true);
        timeView = (TextView) findViewById(R.id.tv_time);
        networkIcon = (ImageView) findViewById(R.id.img_net_status);
        userHeadLayout = (HomeUserHeadLayout)findViewById(R.id.home_user_head_layout);
        // The avatar shows only for tv.welrevio. baofeng.market hides it and removes it from
        // focus, and any other package keeps the inflated state.
        if ("tv.welrevio".equals(getContext().getPackageName())) {
        	userHeadLayout.setVisibility(View.VISIBLE);
        } else if("baofeng.market".equals(getContext().getPackageName())) {
        	userHeadLayout.setVisibility(View.GONE);
        	userHeadLayout.setFocusable(false);
        }
        updateTime(); // 更新时间
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateNetworkStatus();
        // Removing pending message 0 first keeps repeated attaches from starting a second minute
        // chain.
        timeHandler.removeMessages(0);
        updateTime();
        scheduleTimeUpdate();
        // 注册网络更新广播
        if (null == receiver) {
            receiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timeHandler.removeMessages(0);

        // 注销网络更新广播
        if (null != receiver) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** 接收网络连接变化的广播 */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 核对接收到的广播是否是网络更新的广播
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNetworkStatus();
            }
        }
    }

    /** 获取实时时间 */
    @SuppressLint("SimpleDateFormat")
    private void updateTime() {
        String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
        timeView.setText(time);
    }

    /** 在下一个整分钟时更新时间 */
    @SuppressLint("SimpleDateFormat")
    private void scheduleTimeUpdate() {
        // Delay to the next whole minute: at second 45 the first tick comes 15000 ms later, and at
        // second 0 a full 60000 ms later.
        int sec = ParamUtils.parseInt(new SimpleDateFormat("ss").format(new Date(
                System.currentTimeMillis())));
        timeHandler.sendEmptyMessageDelayed(0, (60 - sec) * 1000);
    }

    /** 重新获取网络连接状态 */
    private void updateNetworkStatus() {

        // getContext() is cast to Activity, so the view must be created with an Activity context.
        connectivityManager = (ConnectivityManager) ((Activity) getContext())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null active network shows the disconnected icon; ethernet is matched by type name,
        // ignoring case.
        if (info == null) { // 网络断开
            networkIcon.setImageResource(R.drawable.home_disconnect);
        } else if (info.getTypeName().toString().equalsIgnoreCase("ethernet")) { // 网线连接
            if (info.isConnected()) {
                networkIcon.setImageResource(R.drawable.home_ethernet);
            } else {
                networkIcon.setImageResource(R.drawable.home_disconnect);
            }
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) { // wifi连接
            if (info.isConnected() && info.isAvailable()) {
                networkIcon.setImageResource(R.drawable.home_wifi);
            } else {
                networkIcon.setImageResource(R.drawable.home_disconnect);
            }
        }
    }

    /** 每分钟更新时间 */
    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTime();
            timeHandler.sendEmptyMessageDelayed(0, 1000 * 60);
        }
    };
    
}
