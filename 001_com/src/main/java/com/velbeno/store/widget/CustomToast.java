/*
 * Shows one custom-layout toast at a time. Each static show call goes through showMessage, which
 * cancels the toast held in the static instance field, builds a new CustomToast on the application
 * instance, sets its text and duration, and shows it. The Context passed to the show methods is
 * not used, and string resources are resolved through BaseApplication. The private constructors
 * inflate the layout and capture its text view, so that view exists before setMessageText fills
 * it.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class CustomToast extends Toast {

    private TextView textView;
    private Context context;
    /**
     * Most recently shown toast, kept so the next call can cancel it; shared by all callers.
     */
    private static CustomToast instance;

    public static void showShortRes(Context context, int resId) {
        // The string is resolved through the application instance, not the given context.
        showMessage(BaseApplication.getInstance(), BaseApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String message) {
        showMessage(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }

    public static void showLongRes(Context context, int resId) {
        showMessage(BaseApplication.getInstance(), BaseApplication.getInstance().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String message) {
        showMessage(BaseApplication.getInstance(), message, Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, String message, int duration) {
        // Cancelling the old toast first means a quick series of calls shows only the latest
        // message instead of queuing every one.
        if (instance != null) {
            instance.cancel();
        }
        instance = new CustomToast(context);
        instance
            .setMessageText(message)
            .applyDuration(duration)
            .show();
    }

    private CustomToast(Context context) {
        this(context, 0, 0);
    }

    /**
     * Passing 0 as layoutRes makes setupView use the default toast layout and its text view id,
     * ignoring textViewId.
     */
    private CustomToast(Context context, int layoutRes, int textViewId) {
        super(context);
        this.context = context;
        setupView(layoutRes, textViewId);
    }


    private CustomToast setupView(int layoutRes, int textViewId) {
        if (layoutRes == 0) {
            layoutRes = AppResourceIds.LayoutIds.custom_toast_layout;
            textViewId = AppResourceIds.ViewIds.toast_txt_view;
        }
        // The view is inflated with no parent and handed to setView; textView is kept so
        // setMessageText can write into it.
        View v = LayoutInflater.from(context).inflate(layoutRes, null);
        textView = (TextView) v.findViewById(textViewId);
        setView(v);
        return this;
    }

    private CustomToast setMessageText(String message) {
        // textView is null only when the text view id was not found in the inflated layout.
        if (textView == null) {
            throw new NullPointerException("you should call setView() first");
        }
        textView.setText(message);
        return this;
    }

    private CustomToast applyDuration(int duration) {
        setDuration(duration);
        return this;
    }
}
