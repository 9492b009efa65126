/*
 * Shows an app's description and update history in a dialog that a tap on the content area
 * dismisses. The caller stores both texts with setContent. onCreateView inflates the layout once
 * and fills the two text views through bindViews. onResume then makes the window background
 * transparent and sizes the window from dimension resources.
 */
package com.velbeno.store.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;

/**
 * 应用版本更新历史和描述
 */
public class AppDescDialogFragment extends DialogFragment {

    private View rootView;

    private TextView descTextView;

    private TextView updateTextView;

    private String description;

    private String updateInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept when the view is recreated, and on reuse it is only detached
        // from its old parent, so bindViews runs once and texts passed to setContent after the
        // first inflation are not shown.
        if (rootView == null) {
            rootView = inflater.inflate(AppResourceIds.LayoutIds.dialog_app_desc, container, false);
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            bindViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Only stores the strings, so call it before the dialog is first shown because they are read
     * during the first onCreateView.
     */
    public void setContent(String desc, String updateInfo) {
        this.description = desc;
        this.updateInfo = updateInfo;
    }

    private void bindViews() {
        descTextView = (TextView) rootView.findViewById(AppResourceIds.ViewIds.app_desc_tv);
        updateTextView = (TextView) rootView.findViewById(AppResourceIds.ViewIds.app_update_tv);
        descTextView.setText(description);
        // An empty or missing update text falls back to the no_update_info string resource instead
        // of leaving the view blank.
        if (ParamUtils.isEmpty(updateInfo)) {
            updateTextView.setText(getString(AppResourceIds.StringIds.no_update_info));
        } else {
            updateTextView.setText(updateInfo);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), AppResourceIds.style.feedback_dialog);
        return dialog;
    }

    @Override
    public void onResume() {

        super.onResume();
        Dialog dialog = getDialog();
        // Colour value 0 is fully transparent, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.screen_width);
        params.height = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.screen_height);
        dialog.getWindow().setAttributes(params);
    }
}
