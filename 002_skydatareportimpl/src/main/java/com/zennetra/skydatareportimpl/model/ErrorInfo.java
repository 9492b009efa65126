package com.zennetra.skydatareportimpl.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A crash of the host app, kept until it is sent with the base info.
 */
@Table(name = "error_info")
public class ErrorInfo {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "occurTime")
    private long occurTime;
    @Column(name = "errorMessage")
    private String errorMessage;

    public ErrorInfo() {
    }

    public ErrorInfo(long occurTime, String errorMessage) {
        this.occurTime = occurTime;
        this.errorMessage = errorMessage;
    }

    public long getOccurTime() {
        return occurTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
