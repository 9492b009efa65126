/*
 * Server reply listing per-app point entries, each naming an app by id and package name and
 * carrying three point values plus a status.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppPointResponse extends BaseResponse {

    @SerializedName("data")
    private List<AppPointItem> data;
    
    public List<AppPointItem> getData() {
        return this.data;
    }
    
    public static class AppPointItem {
        
        @SerializedName("appId")
        private String appId;
        
        @SerializedName("packageName")
        private String packageName;
                
        /**
         * Three separate int values read from firstPoint, secondPoint and thirdPoint; each stays 0
         * when its key is absent.
         */
        @SerializedName("firstPoint")
        private int firstPoint;

        @SerializedName("secondPoint")
        private int secondPoint;
        
        @SerializedName("thirdPoint")
        private int thirdPoint;        
        
        /**
         * The only value with a setter, so the status of a parsed item can be changed while the
         * points stay read-only.
         */
        @SerializedName("pointStatus")
        private int pointStatus;
        
        public String getAppId() {
            return appId;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getFirstPoint() {
            return firstPoint;
        }

        public int getSecondPoint() {
            return secondPoint;
        }

        public int getThirdPoint() {
            return thirdPoint;
        }

        public int getPointStatus() {
            return pointStatus;
        }

        public void setPointStatus(int pointStatus) {
            this.pointStatus = pointStatus;
        }
    }

}
