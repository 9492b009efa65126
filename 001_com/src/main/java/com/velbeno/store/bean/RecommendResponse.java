/*
 * Recommendation reply whose data object holds tags, a list of recommended app strings and
 * recommendation items. Each item carries an image URL, and buildIntent turns its package name,
 * action and name/value extras into an Android Intent. Missing parts are skipped, so an item with
 * none of them yields a bare Intent.
 */
package com.velbeno.store.bean;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.velbeno.clientcommon.util.ParamUtils;

import java.util.List;

public class RecommendResponse extends BaseResponse {
    
    @SerializedName("data")
    private RecommendData data;
    
    public RecommendData getData() {
        return this.data;
    }

    public class RecommendData {
        @SerializedName("tags")
        private List<TagItem> tags;
        
        @SerializedName("recommendapps")
        private List<String> recommendApps;
        
        @SerializedName("recommend")
        private List<RecommendItem> recommend;

        public List<RecommendItem> getRecommend() {
            return recommend;
        }
        
        public List<String> getRecommendApps() {
            return recommendApps;
        }
        
        public List<TagItem> getTags() {
            return tags;
        }
    }
    
    /**
     * A tag is a pair of name and id strings.
     */
    public class TagItem {
        @SerializedName("name")
        private String name;
        
        @SerializedName("id")
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

    }
    
    public class RecommendItem {
        @SerializedName("img")
        private String img;
        
        @SerializedName("intentAction")
        private String intentAction;
        
        @SerializedName("packageName")
        private String packageName;
          
        @SerializedName("intentExtra")
        private List<KeyValue> intentExtra;

        public String getImg() {
            return img;
        }
        
        /**
         * Creates a new Intent on each call and sets only the parts that are present; no component
         * or data URI is ever set.
         */
        public Intent buildIntent() {
            Intent intent = new Intent();
            if (!ParamUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            
            if (!ParamUtils.isEmpty(intentAction)) {
                intent.setAction(intentAction);
            }
            
            // A null or empty extra list adds nothing.
            if (intentExtra != null && intentExtra.size() > 0) {
                for (KeyValue keyValue : intentExtra) {
                    // Each extra is added as a String; a later pair with the same name overwrites
                    // the earlier one.
                    intent.putExtra(keyValue.getName(), keyValue.getValue());
                }
            }
            
            return intent;
        }

    }

    /**
     * Static, unlike the other nested types; it holds one name/value string pair used as an intent
     * extra.
     */
    public static class KeyValue {

        @SerializedName("name")
        private String name;
        
        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

    }
}
