package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * <PRE>
 * Dataservice will be used for the calendar review process.
 * Main objective of this dataservice is, to get the free/busy calendar
 * elements of the requested members or aliases and return them to UI Tier.
 * The output json format.
 * 
 * Required parameters:
 * 	- firmPrefix : the prefix of the firm.
 * 	- members and/or alias : at least one of them has to be provided.
 * 
 * Optional parameters:
 * 	- year	: the year, by default the current year.
 * 	- from	: is a Number value which is used to get the calendar(s)
 * details from this value up to the value given in the 'to' parameter.
 * 	- to	: is a Number value which is used together with 'from'.
 * 	- day	: used when 'from' is missing, to get the calendar(s) of the given day.
 * 	- week	: used when 'from' and 'day' are missing, by default the current week.
 * </PRE>
 */
@Named("calbuilderreviewsearch")
@XPortalDataService(roles = "$calendar_reviewer", description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/reviewsearch", inherit = true, result = "json-xstream")
public class CalElementReviewSearchDataservice extends CalReviewAbstraction {

    @Override
    protected WebDataService biz(SiteDataModel dataModel, SubFirmProfile domainProfile, AbstractBaseAction _this,
            Map<String, Object> params) throws WebOSBOException {

        String prefix = XParamUtils.getString("firmPrefix", params);
        if (!StringUtils.hasLength(prefix)) {
            logger.error("Firm prefix is required");
            _this.getViolation().add(new ViolationDTO("FIRM_PREFIX", "FIRM_PREFIX", 1, "FIRM_PREFIX_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        String name = XParamUtils.getString("members", params);
        String value = XParamUtils.getString("alias", params);
        if (!StringUtils.hasLength(name) && !StringUtils.hasLength(value)) {
            logger.error("Either member or alias is required");
            _this.getViolation().add(new ViolationDTO("MEMBER_ALIAS", "MEMBER_ALIAS", 1, "MEMBER_ALIAS_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        int[] ymwd = CalElementUtil.ymwd();
        int recYear = XParamUtils.getInteger("year", params, ymwd[0]);
        int from = XParamUtils.getInteger("from", params, -1);
        SearchDTO dto = null;
        PairValueDTO memberAlias = new PairValueDTO();
        memberAlias.setName(name);
        memberAlias.setValue(value);
        if (from != -1) {
            dto = CalFactoryManager.INSTANCE.service().freeBusyElement(prefix, getWeekType(_this), memberAlias, recYear,
                    from, XParamUtils.getInteger("to", params, ymwd[3]));
        } else {
            int recDay = XParamUtils.getInteger("day", params, -1);
            if (recDay == -1) {
                int recWeek = XParamUtils.getInteger("week", params, ymwd[2]);
                dto = CalFactoryManager.INSTANCE.service().freeBusyElement(prefix, getWeekType(_this), memberAlias,
                        recYear, recWeek, 0);
            } else {
                dto = CalFactoryManager.INSTANCE.service().freeBusyElement(prefix, "day", memberAlias, recYear, recDay,
                        0);
            }
        }

        if (dto == null) {
            dto = new SearchDTO();
        }
        return new ObjectWebDataservice(dto);
    }
}
