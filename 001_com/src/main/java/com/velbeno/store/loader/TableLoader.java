/*
 * Builds a two-column table of nickname and prize name from a lottery log, skipping entries whose
 * prize name equals one fixed string. A first pass counts the rows to keep so the array can be
 * sized. A second pass fills it with values decoded by ParamUtils.decodeString.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.LotteryLogResponse;

public class TableLoader extends BaseJsonLoader<LotteryLogResponse> {

    private String[][] table;
    private LotteryLogResponse data;

    public String[][] getTable() {
        return table;
    }


    public TableLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(LotteryLogResponse response) throws Exception {
        this.data = response;
        return true;
    }

    @Override
    protected boolean postProcess() {
        if (data == null) {
            return false;
        }

        if (data.getUserLogList() == null || data.getUserLogList().size() == 0) {
            // An empty or missing log counts as success but leaves table null, not a zero-row
            // array.
            return true;
        }

        int count = 0;
        for (int i = 0; i < data.getUserLogList().size(); ++i) {
            if (!data.getUserLogList().get(i).getPrizeName().equals("蜜币包")) {
                count++;
            }
        }

        // count is reused as the next row to write: five entries with two skipped give a 3×2 array
        // filled at rows 0, 1 and 2.
        table = new String[count][2];
        count = 0;
        for (int i = 0; i < data.getUserLogList().size(); ++i) {
            if (!data.getUserLogList().get(i).getPrizeName().equals("蜜币包")) {
                table[count][0] = ParamUtils.decodeString(data.getUserLogList().get(i).getNickName());
                table[count][1] = ParamUtils.decodeString(data.getUserLogList().get(i).getPrizeName());
                count++;
            }
        }
        return true;
    }
}
