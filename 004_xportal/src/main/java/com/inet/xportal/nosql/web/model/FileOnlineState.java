/*
 * Extends FileServerBase with the owner, a web socket string, an int online value, a long created
 * value and the member list of a file. Jackson skips unknown JSON properties when binding it. The
 * members list is created empty and handed out live, so callers add or remove MemberDTO entries on
 * the object itself.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.FileServerBase;
import com.inet.xportal.nosql.web.data.MemberDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * The online editing state of a file: its members and web socket.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FileOnlineState extends FileServerBase {

    private String uuid;
    private String owner;
    private String websocket;
    /**
     * Primitive int, so it is 0 until set; the class never changes it on its own.
     */
    private int online;
    /**
     * Defaults to 0 when never set; nothing here fills in a value.
     */
    private long created;
    private List<MemberDTO> members = new ArrayList<MemberDTO>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner( String owner ) {
        this.owner = owner;
    }

    public String getWebsocket() {
        return websocket;
    }

    public void setWebsocket( String websocket ) {
        this.websocket = websocket;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline( int online ) {
        this.online = online;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated( long created ) {
        this.created = created;
    }

    public List<MemberDTO> getMembers() {
        return members;
    }

    public void setMembers( List<MemberDTO> members ) {
        this.members = members;
    }

}
