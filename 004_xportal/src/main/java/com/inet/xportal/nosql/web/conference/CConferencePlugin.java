package com.inet.xportal.nosql.web.conference;

import com.inet.xportal.nosql.web.model.ConferenceSession;

/**
 * Callback that receives one event of the given conference session.
 */
public interface CConferencePlugin {
    
    /**
     * <p>
     * Handles an event of the given conference session.
     * </p>
     * @param conference
     * @param event
     */
    void event(ConferenceSession conference, ConferenceEvent event);
    
}
