/*
 * Server reply carrying a list of named switches inside data.switchList.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SwitchResponse extends BaseResponse {
    
    @SerializedName("data")
    private SwitchData data;
    
    public SwitchData getData() {
        return this.data;
    }

    public static class SwitchData {
        
        @SerializedName("switchList")
        private ArrayList<SwitchItem> switchList;
        
        public ArrayList<SwitchItem> getSwitchList() {
            return switchList;
        }
    }
    
    public static class SwitchItem {
    
        @SerializedName("switchName")
        private String switchName;
        
        /**
         * Kept as the raw string from key open; nothing here converts it to a boolean, so callers
         * compare the string themselves.
         */
        @SerializedName("open")
        private String open;

        public String getSwitchName() {
            return switchName;
        }

        public String getOpen() {
            return open;
        }
    }
}
