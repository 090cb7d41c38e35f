/*
 * Returns a page of messages for the calling user from the message service obtained through
 * MngmFactoryManager. The service is given the firm member built from the signed-in principal, the
 * optional "type" and "sender" filters and the paging values.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushmsgquery")
@XPortalDataService(roles = "$community", description = "Unified Push service")
@XPortalPageRequest(uri = "message/query", inherit = true, result = "json-xstream")
public class MessageQueryDataservice extends PluginSubfirmAbstraction {

    @Override
    protected WebDataService service(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) throws WebOSBOException {
        // Absent type or sender parameters become empty strings. Page number and size come from
        // the inherited getPageNumber and getPageSize reading the same param map.
        return new ObjectWebDataservice(MngmFactoryManager.INSTANCE.service().message(firmMemberDTO(siteModel,
                firmModel, SecurityUtil.getPrincipal(), action, param), XParamUtils.getString("type", param, ""),
                XParamUtils.getString("sender", param, ""), getPageNumber(param), getPageSize(param)));
    }
}
