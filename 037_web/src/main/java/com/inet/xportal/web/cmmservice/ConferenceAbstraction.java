/*
 * Base for conference data services. The final service() first asks paramParser() for request
 * parameters and answers with the plain string "FAIL" when there are none. Otherwise it looks up
 * the ConferenceScaleService override registered under "firm-conference-scale" and hands the
 * parameters, service, action and context to the subclass's service().
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.conference.ConferenceScaleService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.util.StringUtils;

public abstract class ConferenceAbstraction extends DataServiceMarker {

    /**
     * By default, reads "roomID" and returns a one-element array, or null when it is missing or
     * empty. Subclasses may override it to read other parameters.
     */
    protected String[] paramParser(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        final String roomID = XParamUtils.getString("roomID", context);
        return StringUtils.hasLength(roomID) ? new String[] { roomID } : null;
    }

    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {
        String[] params = paramParser(action, context);
        // Both null and a zero-length array give the "FAIL" result, so subclasses always receive
        // at least one parameter.
        if (params == null || params.length < 1) {
            return new ObjectWebDataservice<Object>("FAIL");
        }

        return service(
                params,
                OverrideFactory.INSTANCE.service(ConferenceScaleService.class, "firm-conference-scale"),
                action, context);
    }


    protected abstract WebDataService service(
            String[] params,
            ConferenceScaleService conferenceService,
            AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException;

}
