/*
 * Server reply with one string; without SerializedName, Gson maps it from the key value.
 */
package com.velbeno.store.bean;

public class ValueResponse extends BaseResponse {

    private String value;
    
    public String getValue() {
        return this.value;
    }
}
