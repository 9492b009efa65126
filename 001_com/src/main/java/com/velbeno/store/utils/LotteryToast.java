package com.velbeno.store.utils;

import com.velbeno.store.R;
import com.velbeno.store.widget.ToastHelper;

/**
 * The lottery screens' fixed messages.
 */
public class LotteryToast {

    public static void showNoGiftToast() {
        ToastHelper.show(R.string.lottery_toast_no_gift);
    }

    public static void showLotteryNotStartToast() {
        ToastHelper.show(R.string.lottery_toast_not_start);
    }

    public static void showLotteryEndToast() {
        ToastHelper.show(R.string.lottery_toast_end);
    }

    public static void showLotteryErrorToast() {
        ToastHelper.show(R.string.lottery_toast_error);
    }

    public static void showMibiNotEnoughToast() {
        ToastHelper.show(R.string.lottery_toast_mibi_not_enough);
    }

    public static void showRandomNotWinToast() {
        ToastHelper.show(R.string.lottery_toast_not_win);
    }

    public static void showDownloadingToast() {
        ToastHelper.show(R.string.lottery_toast_downloading);
    }

    public static void showGetMibiSuccessToast() {
        ToastHelper.show(R.string.lottery_toast_get_mibi_success);
    }
}
