/*
 * Carries one reported event: the id, name and type given at construction, plus a time, a count
 * and a data string set later. setEventData parses the data with fastjson and logs an error when
 * it is empty or not a JSON object, but only the empty case is refused; non-JSON text is still
 * stored.
 */
package com.zennetra.skydatasdk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zennetra.skydatasdk.util.LogUtil;

public class EventInfo {
    
    private String eventId;
    private String eventName;
    private String eventType;
    private long eventTime;
    private String eventData;
    /**
     * Stays 0, like eventTime, until a setter is called.
     */
    private int count;

    public EventInfo(String eventId, String eventName, String eventType) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventType = eventType;
    }

    /**
     * True only when fastjson returns a non-null object. Any parse exception is swallowed, logged
     * together with the text, and gives false.
     */
    private boolean isJson(String data) {
        boolean flag = false;

        try {
            JSONObject json = JSONObject.parseObject(data);
            if (json != null) {
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.log(data + "   is not json data!");
        }
        return flag;
    }

    public int getCount() {
        return count;
    }

    public String getEventData() {
        return eventData;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEventData(String data) {
        // Null or empty data leaves the previous value in place and only writes an error log.
        if (TextUtils.isEmpty(data)) {
            LogUtil.logError("eventData is null!");
        } else {
            boolean flag = isJson(data);
            if (!flag) {
                LogUtil.logError("EventData is not json data!");
            }

            // Stored even when the JSON check failed; that check only logs.
            this.eventData = data;
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields appear as the text "null", and the whole event data is included.
        sb.append("eventId =").append(this.eventId).append(", eventName =").append(this.eventName).append(", eventType =").append(this.eventType).append(", eventTime =").append(this.eventTime).append(", eventData =").append(this.eventData).append(", count =").append(this.count);

        return sb.toString();
    }
}
