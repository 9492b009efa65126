/*
 * Dialog-style activity that offers an upgrade APK. start() puts the APK path, version name and
 * description into the intent, and onCreate reads them, finishing when the path is empty, before
 * building the views. The titles get a highlighted substring, the focus frame follows the view
 * whose focus changes, and the confirm button takes the first focus once it has a size. Confirming
 * installs the APK through InstallHelper; either button records that the boot dialog was shown and
 * closes the activity.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.task.BootRecommendTask;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.flow.FlowView;

public class BootActivityDialog extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    private FlowView flowView;

    private String apkPath;
    private String versionName;
    private String content;
    private StyledTextView cancelButton;
    private StyledTextView confirmButton;
    private ScrollView scrollView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the dialog from a non-activity context, such as
     * the application context.
     */
    public static void start(Context context, String apkPath, String versionName, String content) {
        Intent intent = new Intent(context, BootActivityDialog.class);
        intent.putExtra("path", apkPath);
        intent.putExtra("versionName", versionName);
        intent.putExtra("content", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.boot_upgrade_dialog);
        initViews();
    }

    public void readIntentExtras() {
        if (getIntent() != null) {
            apkPath = getIntent().getStringExtra("path");
            versionName = getIntent().getStringExtra("versionName");
            content = getIntent().getStringExtra("content");
        }
        // With no APK path there is nothing to install, so the activity is asked to finish.
        if (TextUtils.isEmpty(apkPath)) {
            finish();
        }
    }

    public void initViews() {
        flowView = (FlowView) findViewById(R.id.flow_view);
        scrollView = (ScrollView) findViewById(R.id.dlg_upgrade_tip_layout);
        scrollView.setOnFocusChangeListener(this);
        StyledTextView titleVersion = (StyledTextView) findViewById(R.id.title_version);
        // The version name is formatted into the title string and also highlighted within it.
        titleVersion.setText(highlightText(getString(R.string.launch_boot_upgrade_title, versionName), versionName, R.color.upgrade_sub_title_hl));

        StyledTextView qrTitle1 = (StyledTextView) findViewById(R.id.dlg_qr_title1);
        StyledTextView qrTitle2 = (StyledTextView) findViewById(R.id.dlg_qr_title2);
        qrTitle1.setText(buildTitle(R.string.dlg_qrcode_title, R.string.dlg_qrcode_title_sub, R.color.upgrade_sub_title_hl));
        qrTitle2.setText(buildTitle(R.string.dlg_qrcode_title2, R.string.dlg_qrcode_title2_sub, R.color.upgrade_sub_title_hl));

        final StyledTextView dialogContent = (StyledTextView) findViewById(R.id.dlg_tip);
        dialogContent.setText(content);
        confirmButton = (StyledTextView) findViewById(R.id.button1);
        cancelButton = (StyledTextView) findViewById(R.id.button2);
        confirmButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setText(R.string.launch_recommend_button5);
        cancelButton.setText(R.string.launch_recommend_button2);
        // Before the first layout pass the button has zero size, so focus is requested from a
        // global layout listener instead.
        if (confirmButton.getWidth() > 0 && confirmButton.getHeight() > 0) {
            confirmButton.requestFocus();
        } else {
            ViewTreeObserver vto = confirmButton.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int width = confirmButton.getWidth();
                    int height = confirmButton.getHeight();
                    if (width > 0 && height > 0) {
                        // The listener is removed on the first call that sees a real size, so
                        // focus is set only once.
                        confirmButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Short content leaves the scroll view unfocusable, so D-pad focus goes
                        // straight to the buttons. Its height is known only once it is laid out.
                        if (dialogContent.getMeasuredHeight() < getResources().getDimensionPixelSize(R.dimen.size_250)) {
                            scrollView.setFocusable(false);
                        }
                        confirmButton.setFocusable(true);
                        confirmButton.requestFocus();
                    }
                }
            });
        }
    }

    private SpannableStringBuilder buildTitle(int title1, int title2, int colorId) {
        String text = getString(title1);
        String subText = getString(title2);
        return highlightText(text, subText, colorId);
    }

    /**
     * Finds the first occurrence of subText in text and passes that index and subText's length to
     * ParamUtils.highlight together with the resolved color.
     */
    private SpannableStringBuilder highlightText(String text, String subText, int colorId) {
        int start = text.indexOf(subText);
        int end = subText.length();
        return ParamUtils.highlight(text, start, end, getResources().getColor(colorId));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on focus loss as well as on focus gain, and moves the frame to v in both cases at
        // scale 1.0.
        flowView.moveTo(v, 1.0f);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Installs from the stored path, passing this app's package name. The dialog closes
            // straight away without waiting for the install to finish.
            InstallHelper.installApk(getApplicationContext(), apkPath, getPackageName());
            BootRecommendTask.recordBootDialogShown();
            finish();
        } else if (v == cancelButton) {
            // Cancelling also records the dialog as shown, just as confirming does.
            BootRecommendTask.recordBootDialogShown();
            finish();
        }
    }
}
