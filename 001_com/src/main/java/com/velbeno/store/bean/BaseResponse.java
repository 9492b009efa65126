/*
 * Common reply fields inherited by the response classes: an int status and a message read from the
 * JSON key msg. toString prints both values.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("msg")
    private String message;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status: ").append(status)
                .append(", msg: ").append(message);
        return sb.toString();
    }
}
