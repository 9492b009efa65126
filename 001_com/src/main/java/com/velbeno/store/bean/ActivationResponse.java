/*
 * Server reply adding an integer activation value, read from key activation, to the shared status
 * and message.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class ActivationResponse extends BaseResponse {

    @SerializedName("activation")
    private int activation;

    public int getActivation() {
        return activation;
    }

}
