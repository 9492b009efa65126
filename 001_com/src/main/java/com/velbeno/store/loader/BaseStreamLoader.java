/*
 * Base for loaders that read the raw body themselves. The final parseResponse may log the body in
 * debug mode, then passes the same stream to handleStream.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.utils.AppLog;

import java.io.InputStream;

public abstract class BaseStreamLoader extends ClientResponse {
    public BaseStreamLoader(Context context) {
        super(context);
    }

    @Override
    protected final boolean parseResponse(InputStream input) throws Exception {
        if (AppLog.isDebug()) {
            // Logging is skipped when mark is unsupported, because reading the body would consume
            // it before handleStream could read it.
            if (input.markSupported()) {
                // The mark limit covers the whole body so reset() can return to its start.
                input.mark(Integer.MAX_VALUE);
                String str = ParamUtils.readStream(input);
                // Rewinds to the mark so handleStream still receives the full body from its start.
                input.reset();
                AppLog.logContent(getClass().getName(), str);
            } else {
                AppLog.log(getClass().getName(), "markSupported is false!");
            }
        }
        return handleStream(input);
    }

    protected abstract boolean handleStream(InputStream input) throws Exception;

}
