/*
 * Works out the expiry time for a number of hours of processing in an organ, starting from a given
 * time in epoch milliseconds. It asks FrameCoreUtilBO for the available dates and returns the
 * second one as epoch milliseconds. It returns 0 when nothing can be computed.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegateexpiredtimecalc")
@XPortalDataService(roles = "$firm_user", description = "Department service")
@XPortalPageRequest(inherit = true, uri = "onegate/expiredtime/calc", result = "json-xstream")
public class DeptExpiredTimeCalcDataservice extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(DeptExpiredTimeCalcDataservice.class);

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap) throws WebOSBOException {
        String organID = XParamUtils.getString("organId", paramMap);
        int hours = XParamUtils.getInteger("hour", paramMap, 0);
        long from = XParamUtils.getLong("from", paramMap, 0L);

        long expiredTime = 0;

        // All three inputs must be present and positive, or no lookup runs. For example, hour=0,
        // from=0 or a missing organId each give 0.
        if (StringUtils.hasLength(organID) && hours > 0 && from > 0) {
            FrameCoreUtilBO bo = (FrameCoreUtilBO) WebContext.INSTANCE.cache().getBean(FrameCoreUtilBO.class);
            Date result[] = bo.findAvailableDate(organID, new Date(from), hours);
            // Only the second element is used, and only when the array has at least two entries
            // and that entry is non-null. A null result or a one-element array also leaves 0.
            if (result != null && result.length > 1 && result[1] != null) {
                expiredTime = result[1].getTime();
            }
        }

        logger.debug("calculator expired time for organ {} from date {}", organID, from);
        logger.debug("expired time for {} hours process is {}", hours, expiredTime);
        return new ObjectWebDataservice(expiredTime);
    }

}
