package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.data.FileServerBase;
import java.util.ArrayList;
import java.util.List;

/**
 * A file (or, with the marker content id, a file server) and the file servers (magic) it has been copied to.
 */
public class FileServerReport extends FileServerBase {
    private String uuid;
    private List<String> servers = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public List<String> getServers() {
        return servers;
    }

    public void setServers( List<String> servers ) {
        this.servers = servers;
    }
}
