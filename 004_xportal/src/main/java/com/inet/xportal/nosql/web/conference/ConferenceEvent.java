package com.inet.xportal.nosql.web.conference;

/**
 * Immutable value that holds an event type, a member and a time, all fixed at construction.
 */
public class ConferenceEvent {

    private final String type;
    private final String member;
    private final long   time;

    /**
     * Getter for type.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Getter for member.
     *
     * @return the member.
     */
    public String getMember() {
        return member;
    }

    /**
     * Getter for time.
     *
     * @return the time.
     */
    public long getTime() {
        return time;
    }
    
    public ConferenceEvent(String type, String member, long time) {
        super();
        this.type = type;
        this.member = member;
        this.time = time;
    }

    
}
