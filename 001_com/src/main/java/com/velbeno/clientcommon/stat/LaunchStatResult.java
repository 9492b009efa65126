package com.velbeno.clientcommon.stat;

import android.content.Context;

/** Answer to the launch stat. */
public class LaunchStatResult extends StatResult {

    public LaunchStatResult(Context context) {
        super(context);
    }
}
