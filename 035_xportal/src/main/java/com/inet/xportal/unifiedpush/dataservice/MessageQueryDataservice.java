/*
 * Handles message/query by returning one page of messages for the signed-in user and a given
 * sender, read through the push factory passed in. The sender parameter is required.
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushmsgquery")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "message/query", inherit = true, result = "json-xstream")
public class MessageQueryDataservice extends AbstractPushService {
    @Override
    protected WebDataService service(PushFactory pushFactory, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        //Get parameter
        String sender = XParamUtils.getString("sender", params);
        // A missing sender adds SENDER_ADDRESS_MISSED and throws before any query runs.
        if (!StringUtils.hasLength(sender)) {
            this.logger.error("Sender is required");
            action.getViolation().add(new ViolationDTO("SENDER_ADDRESS", "SENDER_ADDRESS", 1, "SENDER_ADDRESS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        int pageSize = getPageSize(params);
        int pageNumber = getPageNumber(params);
        // The offset is page number times page size, so a page number of 2 with a size of 20 skips
        // 40 messages; the page size is passed as the limit.
        return new ObjectWebDataservice(pushFactory.queryMessage(SecurityUtil.getPrincipal(), sender, pageNumber * pageSize, pageSize));
    }
}
