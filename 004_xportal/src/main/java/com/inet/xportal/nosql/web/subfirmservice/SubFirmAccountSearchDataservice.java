package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Named;

/**
 * Firm account search member
 * 
 */
@Named("subfirmaccountsearch")
@XPortalDataService(roles = { "$sub_admin" }, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/account/search", inherit = true, result = "json-xstream")
public class SubFirmAccountSearchDataservice extends SubFirmBaseAbstraction {

    @Override
    protected WebDataService service(SubFirmProfile subFirmProfie, AbstractBaseAction actionInstance,
            Map<String, Object> rawData) throws WebOSBOException {
        // search the user profiles of the requested domain
        BaseSearchDTO dto = ConfigureLoader.INSTANCE.ini().getHdlUserProfile()
                .search("", XParamUtils.getString("domain", rawData, ""), rawData);
        if (dto == null) {
            dto = new BaseSearchDTO(new ArrayList<>(), 0, "");
        }
        return new ObjectWebDataservice<BaseSearchDTO>(dto);
    }

}
