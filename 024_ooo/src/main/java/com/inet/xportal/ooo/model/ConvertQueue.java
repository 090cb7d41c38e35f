package com.inet.xportal.ooo.model;

/**
 * A convert engine (its service URL) and the number of jobs it is processing.
 */
public class ConvertQueue {

    private String uuid;
    private String engine;
    private int processing;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public int getProcessing() {
        return processing;
    }

    public void setProcessing(int processing) {
        this.processing = processing;
    }
}
