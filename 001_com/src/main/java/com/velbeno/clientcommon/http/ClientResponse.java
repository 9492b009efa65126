package com.velbeno.clientcommon.http;

import android.content.Context;

import java.io.InputStream;

/**
 * The parser attached to a request. BaseRequest sets the HTTP code and URL, the subclass parses
 * the body, and afterParse/postProcess may still turn the result into a failure.
 */
public abstract class ClientResponse {
    protected Context context;
    protected int status;
    protected String message;
    protected String requestUrl;
    int responseCode = -1;
    /** Cleared when the request's task is cancelled, so a long parse can stop early. */
    protected volatile boolean running = true;

    public ClientResponse(Context context) {
        this.context = context;
    }

    protected abstract boolean parseResponse(InputStream input) throws Exception;

    protected boolean afterParse() {
        return true;
    }

    protected boolean postProcess() {
        return true;
    }

    /** The HTTP status code, -1 when no answer came. */
    public int getResponseCode() {
        return responseCode;
    }

    public int getHttpCode() {
        return responseCode;
    }

    /** The status field of the answer body. */
    public int getResultCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }
}
