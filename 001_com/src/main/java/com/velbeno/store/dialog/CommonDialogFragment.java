/*
 * Shows a reusable dialog with a title, a message and two buttons, and reports the chosen button
 * to a ButtonListener. setTexts stores the texts, and bindTexts pushes them into the views each
 * time onCreateView runs, while the inflated view itself is created once and reused. When either
 * button gains focus the FlowView highlight moves to it. onResume sizes the window to the full
 * display and focuses the left button. A click on either button notifies the listener and then
 * dismisses the dialog.
 */
package com.velbeno.store.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.flow.FlowView;

/**
 * Dialog of common
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private View rootView;

    private StyledTextView titleView;

    private StyledTextView contentView;

    private StyledTextView leftButton;

    private StyledTextView rightButton;

    private FlowView flowView;

    private String title;

    private String content;

    private String leftText;

    private String rightText;

    private String tip;

    /**
     * Public and also settable through setListener; when it is null, button clicks still dismiss
     * the dialog.
     */
    public ButtonListener listener;

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return this.tip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Views and listeners are wired only on first inflation. Later calls reuse rootView after
        // detaching it from any previous parent, because a view that already has a parent cannot
        // be added again.
        if (rootView == null) {
            rootView = inflater.inflate(AppResourceIds.LayoutIds.common_dialog_fragment, container, false);
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            flowView = (FlowView) rootView.findViewById(AppResourceIds.ViewIds.flow_view);
            titleView = (StyledTextView) rootView.findViewById(AppResourceIds.ViewIds.common_dialog_title_tv);
            contentView = (StyledTextView) rootView.findViewById(AppResourceIds.ViewIds.common_dialog_content_tv);
            leftButton = (StyledTextView) rootView.findViewById(AppResourceIds.ViewIds.btn_left);
            rightButton = (StyledTextView) rootView.findViewById(AppResourceIds.ViewIds.btn_right);

            leftButton.setOnFocusChangeListener(this);
            rightButton.setOnFocusChangeListener(this);

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }

        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, so texts changed with setTexts before the dialog is shown
        // again are picked up.
        bindTexts();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), AppResourceIds.style.feedback_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // BACK is consumed on both key down and key up. The down event dismisses the
                // dialog, and the up event is swallowed so the dialog's default back handling
                // never sees it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * @param title Dialog title
     * @param content Dialog content
     * @param leftText left button text
     * @param rightText right button text
     */
    public void setTexts(String title, String content, String leftText, String rightText) {
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Requires the views from onCreateView to exist. Each stored string is passed through
     * ParamUtils.toDisplayText before it is set on its view.
     */
    public void bindTexts() {
        titleView.setText(ParamUtils.toDisplayText(title));
        contentView.setText(ParamUtils.toDisplayText(content));
        leftButton.setText(ParamUtils.toDisplayText(leftText));
        rightButton.setText(ParamUtils.toDisplayText(rightText));
    }

    @Override
    public void onResume() {

        super.onResume();
        // Skips window setup when the fragment is no longer attached, because getResources cannot
        // be used then.
        if (!isAdded() || isDetached()) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width and height come from the current display metrics, so the window covers the
            // whole screen, and gravity CENTER keeps it centred.
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;

            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            // Giving the left button initial focus also triggers onFocusChange, which places the
            // FlowView highlight on it.
            CommonUtils.requestFocusWhenReady(leftButton);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus moves the highlight. Losing focus is ignored because the newly
            // focused button reports its own gain.
            this.flowView.moveTo(v, 1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, so it runs while the fragment is still attached.
        if (v == leftButton) {
            if (listener != null) {
                listener.onLeftClick();
            }
            dismiss();
        } else if (v == rightButton) {
            if (listener != null) {
                listener.onRightClick();
            }
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set listener when click button
     */
    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {
        public void onLeftClick();

        public void onRightClick();
    }
}
