/*
 * Shows a feedback page that lets the user switch watch-log recording on and off, uploads the
 * recorded log when recording is switched off, and shows contact details with a QR code. The
 * toggle state is read from and written back to ConfigStore, so the button label survives the
 * activity being recreated. onCreate calls loadIntentExtras, which needs the views set in
 * initViews. Under one hard-coded package name it fills the contact views, either at once or after
 * a contact-info request answered in onRequestSuccess; under any other package it shows a bundled
 * QR image. Uploads and QR rendering run on their own threads and hand results back to the UI
 * thread before touching views.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beevideo.WatchLog;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.QrcodeUtils;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.bean.ContentBean;
import com.velbeno.store.loader.ContentLoader;
import com.velbeno.store.request.ContactInfoRequest;
import com.velbeno.store.task.WatchLogUploader;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.ui.flow.FlowView;

import java.io.File;

public class FeedbackActivity extends BaseActivity {
    private TextView uploadButton;
    private FlowView flowView;
    /**
     * Mirrors the persisted prefs_key_watch_log flag: true means recording is running, and the
     * button then offers stop-and-upload.
     */
    private boolean watchLogEnabled;
    /**
     * Id of the contact-info request; onRequestSuccess ignores responses carrying any other id.
     */
    private final int requestCode = DownloadManager.nextRequestId();
    private SimpleDraweeView qrcodeView;
    private SimpleDraweeView qrcodeView2;
    private TextView webTextView;
    private TextView qqTextView;
    private LinearLayout msgLayout;
    private LinearLayout stormLayout;
    /**
     * Contact values from the intent extras, or from the contact-info response when any one extra
     * is empty; qrcodeUrl is the text that showQrcode encodes into the QR image.
     */
    private String bbsUrl;
    private String qqNumber;
    private String qrcodeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        loadIntentExtras(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.feedback_title);
        // Defaults to false when nothing is stored, so a first visit shows the start label.
        watchLogEnabled = (Boolean) ConfigStore.getInstance(appContext).getValue(4, "prefs_key_watch_log", false);
        flowView = (FlowView) findViewById(R.id.flow_view);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        stormLayout = (LinearLayout) findViewById(R.id.storm_layout);
        qrcodeView = (SimpleDraweeView) findViewById(R.id.qrcode_drawee_view);
        qrcodeView2 = (SimpleDraweeView) findViewById(R.id.qrcode_drawee_view2);
        webTextView = (TextView) findViewById(R.id.feedback_web);
        qqTextView = (TextView) findViewById(R.id.feedback_qq);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        // Moves the flow view onto the button at scale 1.0 whenever the button gains focus.
        uploadButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    flowView.moveTo(v, 1.0F);
                }
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state. Off to on starts recording and relabels the button.
                // On to off stops recording, relabels it and starts an upload. The new state is
                // persisted after either branch.
                if (!watchLogEnabled) {
                    watchLogEnabled = true;
                    uploadButton.setText(R.string.feedback_left_btn2);
                    WatchLog.start(appContext);
                } else {
                    watchLogEnabled = false;
                    uploadButton.setText(R.string.feedback_left_btn1);
                    WatchLog.stop();
                    uploadWatchLog();
                }
                ConfigStore.getInstance(appContext).putValue(4, "prefs_key_watch_log", watchLogEnabled);
            }
        });
        // Sets the first label from the restored flag, using the same two strings as the click
        // handler.
        if (watchLogEnabled) {
            uploadButton.setText(R.string.feedback_left_btn2);
        } else {
            uploadButton.setText(R.string.feedback_left_btn1);
        }
        CommonUtils.requestFocusWhenReady(uploadButton);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindData() {

    }

    /**
     * Must run after initViews, because it uses msgLayout, stormLayout and qrcodeView2. The extras
     * come from the intent whether or not a saved state exists.
     */
    protected void loadIntentExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bbsUrl = getIntent().getStringExtra("bbs");
            qqNumber = getIntent().getStringExtra("qq");
            qrcodeUrl = getIntent().getStringExtra("qrcode");
        } else {
            bbsUrl = getIntent().getStringExtra("bbs");
            qqNumber = getIntent().getStringExtra("qq");
            qrcodeUrl = getIntent().getStringExtra("qrcode");
        }
        // Only this package name shows the contact layout; every other package hides it and shows
        // the bundled QR drawable.
        if (TextUtils.equals(getPackageName(), "tv.welrevio")) {
            msgLayout.setVisibility(View.VISIBLE);
            stormLayout.setVisibility(View.GONE);
            // If any one of the three values is missing, all three are fetched again. The reply
            // arrives in onRequestSuccess under requestCode, which overwrites all three and calls
            // showQrcode.
            if (TextUtils.isEmpty(bbsUrl)
                    || TextUtils.isEmpty(qqNumber)
                    || TextUtils.isEmpty(qrcodeUrl)) {
                ContentLoader loader = new ContentLoader(this);
                ContactInfoRequest request = new ContactInfoRequest(this, loader);
                RequestTask task = new RequestTask(appContext, request, FeedbackActivity.this, requestCode);
                appHelper.sendRequest(task);
            } else {
                showQrcode();
            }
        } else {
            msgLayout.setVisibility(View.GONE);
            stormLayout.setVisibility(View.VISIBLE);
            qrcodeView2.setImageURI(UriUtil.parseUriOrNull("res:///" + R.drawable.storm_qrcode));
        }
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected String getPageName() {
        return "FeedbackActivity";
    }

    /**
     * Called only when a click stops recording. It builds an uploader with the app-wide noIndex
     * and 8, attaches callbacks and runs it on a new thread. The callbacks therefore arrive off
     * the UI thread, so every toast is posted through flowView.
     */
    private void uploadWatchLog() {
        // Refuse a new upload within two seconds of the previous one or while one is still running
        if (System.currentTimeMillis() - WatchLogUploader.getLastUploadTime() < 2 * 1000) {
            CustomToast.showShortRes(BaseApplication.getInstance(), R.string.feedback_upload_not_finish);
        } else if (WatchLogUploader.isRunning()) {
            CustomToast.showShortRes(BaseApplication.getInstance(), R.string.feedback_upload_not_finish);
        } else {
            WatchLogUploader uploader = WatchLogUploader.create(this, BaseApplication.noIndex, 8);
            uploader.setCallback(new WatchLogUploader.UploadCallback() {

                @Override
                public void onError(int errorCode) {
                    // Only error code -100 shows a toast, using the same message as a success
                    // under the hard-coded package; every other code stays silent.
                    if (-100 == errorCode) {
                        final int messageRes = R.string.str_error_has_upload;
                        flowView.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.showShortRes(BaseApplication.getInstance(), messageRes);
                            }
                        });
                    }
                }

                @Override
                public void onResult(boolean success) {
                    // No toast once the activity reports it is stopped.
                    if (isStopped()) {
                        return;
                    }
                    final int errorRes;
                    if (success) {
                        // A success picks one of two messages by package name; a failure always
                        // uses the server-exception message.
                        if (TextUtils.equals(getPackageName(), "tv.welrevio")) {
                            errorRes = R.string.str_error_has_upload;
                        } else {
                            errorRes = R.string.str_error_has_upload2;
                        }
                    } else {
                        errorRes = R.string.str_error_upload_failed_server_exception;
                    }
                    flowView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showShortRes(BaseApplication.getInstance(), errorRes);
                        }
                    });
                }

                @Override
                public void onNoLogFile() {
                    if (isStopped()) {
                        return;
                    }
                    flowView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showShortRes(BaseApplication.getInstance(), R.string.str_no_watchlog_file);
                        }
                    });
                }
            });
            Thread thread = new Thread(uploader);
            thread.start();
        }
    }

    /**
     * Fills the forum and QQ text at once, then renders url into a square image file on a
     * background thread, using feedback_qrcode_wh for both sides. url is copied into a final
     * local, so a later change to qrcodeUrl does not affect a render already started.
     */
    private void showQrcode() {
        final String url = qrcodeUrl;
        webTextView.setText(ParamUtils.toDisplayText(bbsUrl));
        qqTextView.setText(ParamUtils.toDisplayText(qqNumber));
        new Thread() {
            @Override
            public void run() {
                int qrcodeSize = appContext.getResources().getDimensionPixelSize(R.dimen.feedback_qrcode_wh);
                final String file = QrcodeUtils.createQrcodeFile(appContext, url,
                        qrcodeSize, qrcodeSize, true);
                // The view is updated on the UI thread only when a non-empty path comes back and
                // that file exists; otherwise it keeps its previous image.
                if (!ParamUtils.isEmpty(file) && new File(file).exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrcodeView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("file://" + file));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Assumes the response for requestCode is the ContentLoader handed to the request. A failure
     * or cancel changes nothing, so the contact views keep what they showed.
     */
    @Override
    public void onRequestSuccess(int rCode, ClientResponse response) {
        if (rCode == requestCode) {
            ContentLoader loader = (ContentLoader) response;
            ContentBean contentBean = loader.getData();
            qqNumber = contentBean.getQqNumber();
            bbsUrl = contentBean.getBbsUrl();
            qrcodeUrl = contentBean.getQrcodeUrl();
            showQrcode();
        }
    }

    @Override
    public void onRequestFail(int rCode, ClientResponse response) {

    }

    @Override
    public void onRequestCancel(int rCode) {

    }

}
