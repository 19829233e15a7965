/*
 * Event telling subscribers whether recording happened, plus an optional result text.
 */
package com.mibelix.reading.eventbus;

public class RecordEvent extends MessageEvent {

    private boolean isRecord;
    private String resultinfo;

    public RecordEvent() {

    }

    public RecordEvent(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    /**
     * Null is turned into "", so callers can concatenate or compare without a null check.
     */
    public String getResultinfo() {
        if (resultinfo == null)
            return "";
        return resultinfo;
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }
}
