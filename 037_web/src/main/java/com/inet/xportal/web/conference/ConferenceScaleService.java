/*
 * Declares the conference-scale override by passing "firm-conference-scale" to the OverrideBase
 * constructor. register always answers "FAIL" and command always returns false, whatever arguments
 * they get.
 */
package com.inet.xportal.web.conference;

import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Conference scale override registered under 'firm-conference-scale'.<br>
 * This implementation rejects every registration and command.<br>
 *
 */
public class ConferenceScaleService extends OverrideBase {
    protected final static Logger logger = LoggerFactory.getLogger(ConferenceScaleService.class);    
    public static final String FIRM_CONFERENCE_SCALE = "firm-conference-scale";
    public ConferenceScaleService() {
        super(FIRM_CONFERENCE_SCALE);
    }

    /**
     * All three arguments are ignored; the response body is the plain string "FAIL".
     */
    public WebDataService register(String jvmName, String firmName, String messagePageBase64) {
        return new ObjectWebDataservice("FAIL");
    }

    /**
     * Returns false for every command array, including null or empty ones.
     */
    public boolean command(String[] command) {
        return false;
    }

}
