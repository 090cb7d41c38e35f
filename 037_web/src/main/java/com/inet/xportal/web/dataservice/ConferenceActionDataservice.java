/*
 * Receives conference control commands as JSON POST bodies and runs them against a conference
 * service. paramParser turns the request body into a flat string array whose length and order
 * depend on which keys are present. service receives an argument array and a
 * ConferenceScaleService from the ConferenceAbstraction base and answers "OK" or "FAIL" depending
 * on whether the command succeeded.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cmmservice.ConferenceAbstraction;
import com.inet.xportal.web.conference.ConferenceScaleService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;

import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * This class mainly to receive the Ajax request for the command to server,
 * for the conference control.
 */
@Named("conferenceaction") //contract-name
@XPortalDataService(description = "Conference service")
@XPortalPageRequest(uri = "conference/action", postMethod = true, result = "json-xstream")
public class ConferenceActionDataservice extends ConferenceAbstraction {

    /**
     * Returns null when the body is empty, is not valid JSON, or lacks "action" or "roomID".
     * Otherwise it returns an array that always begins with the action.
     */
    @Override
    protected String[] paramParser(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        String json = action.getRequestBody();
        logger.info("paramParser {}", json);
        if (StringUtils.hasLength(json) && JSONUtils.isValidJson(json)) {
            JSONObject obj = JSONUtils.toJson(json);
            if (JSONUtils.hasKey(obj, "action") && JSONUtils.hasKey(obj, "roomID")) {
                // Both sessionID and peerJid must be present for the long form; with only one of
                // them, the short room-level form is used instead.
                if (JSONUtils.hasKey(obj, "sessionID") && JSONUtils.hasKey(obj, "peerJid")) {
                    if (JSONUtils.hasKey(obj, "reason")) {
                        // Five elements: action, sessionID, peerJid, roomID, reason. For example,
                        // {"action":"a","sessionID":"s","peerJid":"p","roomID":"r","reason":"x"}
                        // gives ["a","s","p","r","x"].
                        return new String[]{obj.getString("action"), obj.getString("sessionID"), obj.getString("peerJid"), obj.getString("roomID"), obj.getString("reason")};
                    }
                    return new String[]{obj.getString("action"), obj.getString("sessionID"), obj.getString("peerJid"), obj.getString("roomID")};
                }

                // Room-level form: {"action":"a","roomID":"r","reason":"x"} gives ["a","r","x"],
                // and without a reason it gives ["a","r"].
                if (JSONUtils.hasKey(obj, "reason")) {
                    return new String[]{obj.getString("action"), obj.getString("roomID"), obj.getString("reason")};
                }
                return new String[]{obj.getString("action"), obj.getString("roomID")};
            }
        }
        return null;
    }

    /**
     * Final, so subclasses cannot change how a command's boolean outcome maps to the response. The
     * caller sees only "OK" or "FAIL", never an error detail.
     */
    @Override
    protected final WebDataService service(String[] argus, ConferenceScaleService service, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        if (service.command(argus)) {
            return new ObjectWebDataservice<String>("OK");
        }
        return new ObjectWebDataservice("FAIL");
    }
}
