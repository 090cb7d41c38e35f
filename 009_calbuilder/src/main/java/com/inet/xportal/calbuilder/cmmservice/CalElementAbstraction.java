package com.inet.xportal.calbuilder.cmmservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.SearchMember;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Element abstraction
 * 
 */
public abstract class CalElementAbstraction extends CalBaseAbstraction {
    /**
     * Account search
     * 
     * @param dataModel Site model
     * @param firmProfile Firm profile
     * @param keyword Search keyword
     * @param start Start
     * @param end End
     * @return Return search result
     */
    protected SearchDTO<FirmAccount> accountSearch(SiteDataModel dataModel, SubFirmProfile firmProfile, String keyword, int start, int end) {
        // Without a firm profile, nothing is queried and an empty result is returned.
        if (firmProfile == null) {
            return new SearchDTO<FirmAccount>();
        }
        return this.utilBO.firmAccount(dataModel, firmProfile, keyword, start, end);
    }

    /**
     * Keyword search on element
     * 
     * @param dataModel Site model
     * @param firmProfile Firm profile
     * @param searchMembers Search results
     * @param existing Existing value
     * @param loginEmail Account prefix
     * @param keyword Search keyword
     */
    protected final void keywordSearch(SiteDataModel dataModel, SubFirmProfile firmProfile, List<SearchMember> searchMembers, List<String> existing, String loginEmail,
            String keyword) {
        if (firmProfile == null) {
            return;
        }
        // Existing entries go in first, flagged true. Account matches follow, flagged false.
        // Duplicates are kept.
        if (!CollectionUtils.isEmpty(existing)) {
            for (String exist : existing) {
                searchMembers.add(new SearchMember(exist, exist, true));
            }
        }
        SearchDTO<FirmAccount> accountSearch = this.accountSearch(dataModel, firmProfile, keyword, -1, -1);
        if (accountSearch != null && accountSearch.getTotal() > 0) {
            for (FirmAccount account : accountSearch.getItems()) {
                searchMembers.add(new SearchMember(account.getUsername(), account.getFullname(), false));
            }
        }
        // The final order comes from SearchMember's natural ordering, not from insertion order.
        Collections.sort(searchMembers);
    }

    /**
     * Custom load verify
     * 
     * @param action Action invoker
     * @param jsonParamsMap Json data
     * @return Return element verify result
     */
    protected boolean loadVerify(AbstractBaseAction action, Map<String, Object> jsonParamsMap) {
        // The default is false, so a missing or unknown element raises an error. A subclass
        // returning true turns every such path into an empty CalElement instead.
        return false;
    }

    /**
     * Element load
     * 
     * @param firmProfile Firm profile
     * @param action Action invoker
     * @param jsonParamsMap Json data
     * @return Element load result
     * @throws WebOSBOException If has error
     */
    protected CalElement loadElement(SubFirmProfile firmProfile, AbstractBaseAction action, Map<String, Object> jsonParamsMap) throws WebOSBOException {
        // Without a firm profile, no lookup happens. The caller gets either an empty element or
        // null, and no violation is recorded.
        if (firmProfile == null) {
            if (this.loadVerify(action, jsonParamsMap)) {
                return new CalElement();
            }
            return null;
        }
        CalElement element = null;
        String elementID = XParamUtils.getString("element", jsonParamsMap);
        // With no element id, the element is found through the application and contextID pair, and
        // both must be non-empty.
        if (!StringUtils.hasLength(elementID)) {
            String application = XParamUtils.getString("application", jsonParamsMap);
            String contextID = XParamUtils.getString("contextID", jsonParamsMap);
            if (StringUtils.hasLength(application) && StringUtils.hasLength(contextID)) {
                element = CalFactoryManager.INSTANCE.service().loadElement(application, contextID, SecurityUtil.getPrincipal(),
                        XParamUtils.getString("state", jsonParamsMap), XParamUtils.getString("notes", jsonParamsMap));
            } else {
                if (this.loadVerify(action, jsonParamsMap)) {
                    return new CalElement();
                }
                logger.error("Element ID is required");
                action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
        } else {
            element = CalFactoryManager.INSTANCE.service().loadElement(elementID, SecurityUtil.getPrincipal(), XParamUtils.getString("state", jsonParamsMap),
                    XParamUtils.getString("notes", jsonParamsMap));
        }
        // An element without a uuid is treated the same as one that was not found.
        if (element == null || !StringUtils.hasLength(element.getUuid())) {
            if (this.loadVerify(action, jsonParamsMap)) {
                return new CalElement();
            }
            logger.error("Element is not found!");
            action.getViolation().add(new ViolationDTO("ELEMENT", "ELEMENT", 1, "ELEMENT_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return element;
    }

    /**
     * Today element searching
     * 
     * @param firmProfile Firm profile
     * @param action Action invoker
     * @param jsonParamsMap Json data
     * @return Return today elements
     * @throws WebOSBOException If has error
     */
    protected final SearchDTO<CalElement> today(SubFirmProfile firmProfile, AbstractBaseAction action, Map<String, Object> jsonParamsMap) throws WebOSBOException {
        if (firmProfile == null) {
            return new SearchDTO<CalElement>();
        }
        // From this array, index 0 is used as the default year, index 2 as the default week and
        // index 3 as the day.
        int[] ymd = CalElementUtil.ymwd();
        // The "year" parameter can override the year, but the day is always taken from index 3 of
        // ymwd.
        return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), "day",
                SecurityUtil.getPrincipal(), this.getMode(jsonParamsMap), XParamUtils.getInteger("year", jsonParamsMap, ymd[0]), ymd[3], 0);
    }

    /**
     * Calendar element search
     * 
     * @param firmProfile Firm profile
     * @param action Action invoker
     * @param jsonParamsMap Json data
     * @return Return search result
     * @throws WebOSBOException If has error
     */
    protected final SearchDTO<CalElement> query(SubFirmProfile firmProfile, AbstractBaseAction action, Map<String, Object> jsonParamsMap) throws WebOSBOException {
        if (firmProfile == null) {
            return new SearchDTO<CalElement>();
        }
        int[] ymd = CalElementUtil.ymwd();
        int year = XParamUtils.getInteger("year", jsonParamsMap, ymd[0]);
        // Precedence is "from" (a range), then "day", then a week. -1 marks a parameter as absent,
        // so a client sending -1 is treated as not sending it.
        int day = XParamUtils.getInteger("from", jsonParamsMap, -1);
        if (day != -1) {
            // Example: {from: 10} with no "to" searches days 10 through ymd[3] of the chosen year.
            return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), "range",
                    SecurityUtil.getPrincipal(), this.getMode(jsonParamsMap), year, day, XParamUtils.getInteger("to", jsonParamsMap, ymd[3]));
        }
        day = XParamUtils.getInteger("day", jsonParamsMap, -1);
        if (day == -1) {
            // Neither "from" nor "day" is given, so this runs a week search using getWeekType and
            // "week", which defaults to ymd[2].
            return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), this.getWeekType(action),
                    SecurityUtil.getPrincipal(), this.getMode(jsonParamsMap), year, XParamUtils.getInteger("week", jsonParamsMap, ymd[2]), 0);
        }
        return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), "day",
                SecurityUtil.getPrincipal(), this.getMode(jsonParamsMap), year, day, 0);
    }

    /**
     * Account alert function
     * 
     * @param firmProfile Firm profile
     * @return Return next alert
     * @throws WebOSBOException If has error
     */
    protected final SearchDTO<CalElement> nextAlert(SubFirmProfile firmProfile) throws WebOSBOException {
        if (firmProfile == null) {
            return new SearchDTO<CalElement>();
        }
        // The next alert is scoped by organization only, and no principal-specific filter is
        // passed from here.
        return CalFactoryManager.INSTANCE.service().nextAlert(firmProfile.getOrganiId());
    }

    /**
     * Accepted element or rejected
     * 
     * @param firmProfile Firm profile
     * @param action Action invoker
     * @param jsonParamsMap Json data
     * @return Return search result
     * @throws WebOSBOException If has error
     */
    protected final SearchDTO<CalElement> acceptedQuery(SubFirmProfile firmProfile, AbstractBaseAction action, Map<String, Object> jsonParamsMap)
            throws WebOSBOException {
        if (firmProfile == null) {
            return new SearchDTO<CalElement>();
        }
        int[] ymd = CalElementUtil.ymwd();
        int day = XParamUtils.getInteger("day", jsonParamsMap, -1);
        if (day == -1) {
            // Mode is fixed at 5 instead of coming from getMode. The day-or-week choice matches
            // query, but there is no from/to range.
            return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), this.getWeekType(action),
                    SecurityUtil.getPrincipal(), 5, XParamUtils.getInteger("year", jsonParamsMap, ymd[0]),
                    XParamUtils.getInteger("week", jsonParamsMap, ymd[2]), 0);
        }
        return CalFactoryManager.INSTANCE.service().search(firmProfile.getOrganiId(), this.getDepartment(firmProfile, action, jsonParamsMap), "day",
                SecurityUtil.getPrincipal(), 5, XParamUtils.getInteger("year", jsonParamsMap, ymd[0]), day, 0);
    }
}
