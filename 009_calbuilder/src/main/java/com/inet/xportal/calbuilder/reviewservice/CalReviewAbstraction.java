/*
 * Shared base for review dataservices: it works out which department a caller may see, runs the
 * date-based element query, and cancels an element while notifying its attendees. getDepartment
 * narrows the base-class department by the caller's roles and is used by reviewQuery and by
 * subclasses. reviewQuery picks range, week or day mode from the request. cancelCalendar cancels
 * the element and removes it from the index. It then gathers recipients from the request aliases
 * and the attendee roles, and notifies them without the creator.
 */
package com.inet.xportal.calbuilder.reviewservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calbuilder.data.AttendeeRole;
import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.dataservice.CalBaseAbstraction;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class  CalReviewAbstraction  extends CalBaseAbstraction{
    
    /**
     * The result depends only on whether the caller holds the $calendar_reviewer role.
     */
    final protected boolean deprtReviewer(AbstractBaseAction _this, String domain, String dep){
        return _this.matchedRoles(new String[]{"$calendar_reviewer"});                
    }     
    /**
     * A named department is kept only for a reviewer. No department without firm-reviewer rights
     * throws the unchecked UnauthenticatedException, not WebOSBOException. Both other cases give
     * "": a named department without the role, and no department with firm-reviewer rights.
     */
    @Override
    protected String getDepartment(SubFirmProfile domainProfile, AbstractBaseAction _this, Map<String, Object> params) throws WebOSBOException {        
        String dep = super.getDepartment(domainProfile, _this, params);
        if(StringUtils.hasLength(dep) && deprtReviewer(_this, domainProfile.getOrganiId(), dep)) {
            return dep;
        }else if(!StringUtils.hasLength(dep) && !CalElementUtil.firmReviewer(_this)) {
            logger.error("Your permission is not allowed!");
            _this.getViolation().add(new ViolationDTO("ACCESS_DINIED", "ACCESS_DINIED", 1, "ACCESS_DINIED"));                
            throw new UnauthenticatedException("Access dinied!");        
        }else 
            return "";
    }
    
    /**
     * Precedence is from, then day, then week. For from=5 without to, the range runs from 5 up to
     * ymwd[3]. Without from but with day=120, day 120 is queried. With neither, week mode uses the
     * week param or ymwd[2]. The year defaults to ymwd[0].
     */
    final protected SearchDTO<CalElement> reviewQuery(SubFirmProfile domainProfile, AbstractBaseAction _this, Map<String, Object> params) throws WebOSBOException {
        int[] ymwd = CalElementUtil.ymwd();
        int recYear = XParamUtils.getInteger("year", params, ymwd[0]);
        int from = XParamUtils.getInteger("from", params, -1);
        if (from != -1) {
            return CalFactoryManager.INSTANCE.service().queryElement(domainProfile.getOrganiId(), getDepartment(domainProfile, _this, params), "range", recYear,
                    from, XParamUtils.getInteger("to", params, ymwd[3]));
        } else {
            int recDay = XParamUtils.getInteger("day", params, -1);
            if (recDay == -1) {
                int recWeek = XParamUtils.getInteger("week", params, ymwd[2]);
                return CalFactoryManager.INSTANCE.service().queryElement(domainProfile.getOrganiId(), getDepartment(domainProfile, _this, params), getWeekType(_this), recYear,
                        recWeek, 0);
            } else {
                return CalFactoryManager.INSTANCE.service().queryElement(domainProfile.getOrganiId(), getDepartment(domainProfile, _this, params), "day", recYear,
                        recDay, 0);
            }
        }
    }
    
    
    protected CalElement cancelCalendar(CalElementDTO dto, AbstractBaseAction _this, Map<String, Object> params) throws WebOSBOException{        
        CalElement calElement = CalFactoryManager.INSTANCE.service().cancelElement(dto, _this.getSiteID(), _this.getMultilangual());
        // The index entry is removed before the member check, so it goes even when there is no one
        // to notify.
        indexDelete(calElement.getUuid());

        // An element without members is returned with no notification sent.
        if(CollectionUtils.isEmpty(calElement.getMembers())){
            return calElement;
        }
        // Holds the creator's username and full name, once a CREATOR attendee is found.
        String[] creator = null;
        List<String> users = new ArrayList<>();
        
        // Alias usernames from the request go in first, each added once.
        if(!CollectionUtils.isEmpty(dto.getAlias())){
            for(MemberDTO dt: dto.getAlias()){
                if(!users.contains(dt.getUsername()))
                    users.add(dt.getUsername());
            }
        }
        // The message collects firm details from every attendee through firmBuilder, whatever the
        // attendee's role.
        AckMessageImpl msg = new AckMessageImpl();       
            
        for(AttendeeDTO attendee: calElement.getMembers()){
            CalElementUtil.firmBuilder(calElement, attendee, msg);
            if(AttendeeRole.MEMBER.name().equals(attendee.getRole()) || AttendeeRole.OBSERVER.name().equals(attendee.getRole())){
                // Members and observers are added only when they have no alias and a non-empty
                // username.
                if(!StringUtils.hasLength(attendee.getAlias()) && StringUtils.hasLength(attendee.getUsername()) && !users.contains(attendee.getUsername()))
                    users.add(attendee.getUsername());
            }else if(AttendeeRole.CHAIRMAN.name().equals(attendee.getRole())){
                if(!users.contains(attendee.getUsername()))
                    users.add(attendee.getUsername());                      
            }else if(AttendeeRole.CREATOR.name().equals(attendee.getRole())){
                // If several attendees have the CREATOR role, the last one seen wins.
                creator = new String[]{attendee.getUsername(), attendee.getFullname()};
            }
        }

        // Notifications go out only when a creator was found and the list is non-empty; the
        // creator is then removed so they are not notified of their own cancel.
        if(creator != null && !CollectionUtils.isEmpty(users)){
            users.remove(creator[0]);                    
            CalElementUtil.firmNotify(users, "CALBUILDER-CANCELED-NOTIFY", _this.getMultilangual(), msg);   
            logger.debug("Message notify is sending...");
            // The direct message reuses the same notify key and stamps the current time.
            CalElementUtil.notifyMessage(creator[0], creator[1], users, calElement, _this.getSiteID(), _this.getMultilangual(), "CALBUILDER-CANCELED-NOTIFY", System.currentTimeMillis());
        }
        return calElement;
    }
}
