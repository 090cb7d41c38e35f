/*
 * Extends FileServerBase with a per-file state record: a uuid, a queue number, a gridKey, the
 * mimetype, a creation time and a processTime. Jackson ignores unknown JSON properties when
 * reading it.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.FileServerBase;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FileConvertState extends FileServerBase {

    /**
     * Fixed id for Java serialization; changing it breaks reading instances that were serialized
     * before the change.
     */
    private static final long serialVersionUID = 1945264415519817455L;
    private String uuid;
    /**
     * queue and processTime start at 0 and created at construction time in epoch milliseconds, so
     * a new record needs no setter calls for these three fields. For example, an object built and
     * read back at once shows queue 0, processTime 0 and a created value equal to that moment's
     * System.currentTimeMillis.
     */
    private int queue = 0 ;
    private String gridKey;
    private String mimetype;
    private long created = System.currentTimeMillis();
    private long  processTime = 0 ;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue( int queue ) {
        this.queue = queue;
    }

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey( String gridKey ) {
        this.gridKey = gridKey;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype( String mimetype ) {
        this.mimetype = mimetype;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated( long created ) {
        this.created = created;
    }

    public long getProcessTime() {
        return processTime;
    }

    public void setProcessTime( long processTime ) {
        this.processTime = processTime;
    }
    
}
