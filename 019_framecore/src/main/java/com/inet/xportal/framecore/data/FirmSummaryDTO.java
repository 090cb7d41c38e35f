/*
 * Wraps one AnalyticsRecord summary for a firm together with counters for received cases and for
 * their processing, so callers can fill the counts separately from the record. The summary is
 * fixed at construction and has no setter, while every counter starts at 0 and changes only
 * through its setter, with no check that the counts agree with each other.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.expressway.model.AnalyticsRecord;

/**
 * 廠商摘要資訊（包裝）
 *
 */
public class FirmSummaryDTO {

    /**
     * Set once by the constructor and never checked, so it may be null if the caller passed null.
     */
    private final AnalyticsRecord summary;

    /**
     * Each counter is a long that stays 0 until set; nothing here derives one from another, so
     * recordTotal, for example, is not computed from the completed, reject or overdue counts.
     */
    private long waiting;               // 等待處理
    private long recordTotal;           // 收件案件小計
    private long recordCompleted;       // 收件案件（已完成）
    private long recordReject;          // 收件案件（已退件）
    private long recordOverdue;         // 收件案件（逾案件時效）
    private long recordWarn;            // 收件案件（案件時效警訊）
    private long processCompleted;      // 收件過程（已完成）
    private long processOverdue;        // 收件過程（逾時間限制）
    private long processWarn;           // 收件過程（作業時效警訊）
    private long processing;            // 處理中

    /**
     * Takes only the summary; callers fill the counters with the setters afterwards.
     */
    public FirmSummaryDTO(AnalyticsRecord summary) {
        this.summary = summary;
    }

    public AnalyticsRecord getSummary() {
        return summary;
    }

    public long getWaiting() {
        return waiting;
    }

    public void setWaiting(long waiting) {
        this.waiting = waiting;
    }

    public long getRecordTotal() {
        return recordTotal;
    }

    public void setRecordTotal(long recordTotal) {
        this.recordTotal = recordTotal;
    }

    public long getRecordCompleted() {
        return recordCompleted;
    }

    public void setRecordCompleted(long recordCompleted) {
        this.recordCompleted = recordCompleted;
    }

    public long getRecordReject() {
        return recordReject;
    }

    public void setRecordReject(long recordReject) {
        this.recordReject = recordReject;
    }

    public long getRecordOverdue() {
        return recordOverdue;
    }

    public void setRecordOverdue(long recordOverdue) {
        this.recordOverdue = recordOverdue;
    }

    public long getRecordWarn() {
        return recordWarn;
    }

    public void setRecordWarn(long recordWarn) {
        this.recordWarn = recordWarn;
    }

    public long getProcessCompleted() {
        return processCompleted;
    }

    public void setProcessCompleted(long processCompleted) {
        this.processCompleted = processCompleted;
    }

    public long getProcessOverdue() {
        return processOverdue;
    }

    public void setProcessOverdue(long processOverdue) {
        this.processOverdue = processOverdue;
    }

    public long getProcessWarn() {
        return processWarn;
    }

    public void setProcessWarn(long processWarn) {
        this.processWarn = processWarn;
    }

    public long getProcessing() {
        return processing;
    }

    public void setProcessing(long processing) {
        this.processing = processing;
    }


}
