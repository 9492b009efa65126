package com.velbeno.clientcommon.http;

/**
 * Holds the method enum that the store requests name as HttpMethod.
 */
public abstract class HttpRequest extends ClientRequest {

    public enum HttpMethod { GET, POST }
}
