/*
 * A plain holder for one cluster host, with its address, a status string and a socket flag (false
 * until set); it has no logic.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A member (host) of the cluster serving a site.
 */
public class ClusterMember {

    private String address;
    private String status;
    private boolean socket;

    public String getAddress() {
        return address;
    }

    public void setAddress( String address ) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public boolean isSocket() {
        return socket;
    }

    public void setSocket( boolean socket ) {
        this.socket = socket;
    }

}
