/*
 * Loads the user log entries under the JSON key userLogList and, in postProcess, sorts them in
 * place into reverse natural order. getUserLogs returns that sorted list, or null when nothing was
 * parsed.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.bean.LotteryPrize2;

import java.util.Collections;
import java.util.List;

public class UserLogLoader extends BaseJsonLoader<UserLogLoader.UserLogData> {

    static class UserLogData extends BaseResponse {

        @SerializedName("userLogList")
        private List<LotteryPrize2> userLogs;
    }

    private UserLogData response;

    public List<LotteryPrize2> getUserLogs() {
        return response == null ? null : response.userLogs;
    }

    public UserLogLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(UserLogData response) throws Exception {
        this.response = response;
        return true;
    }

    @Override
    protected boolean postProcess() {
        // A missing response fails postProcess, while a missing list alone still succeeds with
        // nothing to sort.
        if (response == null) {
            return false;
        }
        if (response.userLogs != null) {
            // Reverses LotteryPrize2's own ordering, so the entry that compares greatest comes
            // first.
            Collections.sort(response.userLogs, Collections.reverseOrder());
        }
        return true;
    }
}
