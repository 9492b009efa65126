package com.velbeno.clientcommon.stat;

import android.content.Context;

/** Answer to the periodic upload; the records it carried leave the store once it is taken. */
public class IntervalStatResult extends StatResult {
    int sent;

    public IntervalStatResult(Context context) {
        super(context);
    }

    @Override
    protected boolean afterParse() {
        StatStore.getInstance(context).remove(sent);
        return true;
    }
}
