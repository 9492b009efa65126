package com.zennetra.skydatareportimpl.model;

import com.zennetra.skydatasdk.model.EventInfo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One stored occurrence of an event, waiting for upload; readyToSend marks the pack being sent.
 */
@Table(name = "record_info")
public class RecordInfo {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "eventId")
    private String eventId;
    @Column(name = "eventName")
    private String eventName;
    @Column(name = "eventType")
    private String eventType;
    @Column(name = "eventTime")
    private long eventTime;
    @Column(name = "eventData")
    private String eventData;
    @Column(name = "readyToSend")
    private boolean readyToSend;

    public RecordInfo() {
    }

    public RecordInfo(EventInfo eventInfo) {
        eventId = eventInfo.getEventId();
        eventName = eventInfo.getEventName();
        eventType = eventInfo.getEventType();
        eventTime = eventInfo.getEventTime();
        eventData = eventInfo.getEventData();
    }
}
