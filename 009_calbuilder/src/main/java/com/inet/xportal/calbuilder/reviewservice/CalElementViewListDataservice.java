package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

/**
 * <PRE>
 * Dataservice will be used for all calendar view process for those persons who
 * does not have reviewer rights or it simply means they are viewwer. Main
 * objective of this dataservice is, to get details from all calendar and it
 * will be returned to UI Tier. The output json format.
 * 
 * Optional parameters:
 *  -  'department' : which of the department calendar is requested. If it is
 *  missing, an empty department is used.
 * 
 * Additionally:
 * - The following parameters are the can be private to this service 
 * . 
 * 		-from	: is a Number value which is the can be used to get the calendar(s) 
 * details from the value to the given value in the 'to' parameter. 
 * 		-to		: is a Number value which is the can be used to get the calendar(s)
 * details up to the to the given value in the 'from' parameter. 
 * </PRE>
 */
@Named("calbuilderviewlist")
@XPortalDataService(roles = "$calendar_viewer", description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/viewlist", inherit = true, result = "json-xstream")
public class CalElementViewListDataservice extends CalReviewAbstraction {

    
    @Override
    protected String getDepartment(SubFirmProfile domainProfile, AbstractBaseAction _this, Map<String, Object> params) throws WebOSBOException {        
        return XParamUtils.getString("department", params, "");
    }
    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile domainProfile, AbstractBaseAction _this, Map<String, Object> params) throws WebOSBOException{

        SearchDTO<CalElement> calElementList = reviewQuery(domainProfile, _this, params);

        if (calElementList == null) {
            calElementList = new SearchDTO();
        }

        return new ObjectWebDataservice(calElementList);
    }
}
