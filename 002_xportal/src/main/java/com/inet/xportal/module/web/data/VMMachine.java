/*
 * Describes a virtual machine by its TCP/IP address, a status string and an auto-update flag.
 * Status starts as the name of MachineStatus.STOPPED and autoUpdate as false.
 */
package com.inet.xportal.module.web.data;

public class VMMachine {
    private String tcpIP;
    /**
     * Kept as plain text, so setStatus accepts any string; a value outside the MachineStatus names
     * would make MachineStatus.valueOf throw.
     */
    private String status     = MachineStatus.STOPPED.name();
    private boolean autoUpdate = false;

    public String getTcpIP() {
        return tcpIP;
    }

    public void setTcpIP(String tcpIP) {
        this.tcpIP = tcpIP;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
}
