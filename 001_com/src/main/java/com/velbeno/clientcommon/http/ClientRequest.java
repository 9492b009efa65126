package com.velbeno.clientcommon.http;

/**
 * The outermost name of a request: what RequestTask runs. BaseRequest holds the work.
 */
public abstract class ClientRequest {

    /** Runs the request synchronously; true when the response was received and parsed. */
    public abstract boolean execute();
}
