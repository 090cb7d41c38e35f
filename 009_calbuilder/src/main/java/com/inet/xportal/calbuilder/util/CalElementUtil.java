package com.inet.xportal.calbuilder.util;

import com.inet.xportal.calbuilder.BuilderConstant;
import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calbuilder.data.AttendeeRole;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calendar.data.PartStat;
import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushMessageAPI;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Helpers of the schedule entries: today's date parts, the week start of a view mode, the request
 * values and attendees of an entry, its search index terms and its notifications.
 */
public class CalElementUtil {

    /**
     * Today as {year, month (1..12), week of year, day of year}.
     */
    public static int[] ymwd() {
        Calendar calendar = Calendar.getInstance();
        return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.WEEK_OF_YEAR),
                calendar.get(Calendar.DAY_OF_YEAR) };
    }

    /**
     * True (week starts on Monday) for the view mode "week-1"; "week" and "week-0" start on Sunday.
     */
    public static boolean weekStartDay(String mode) {
        return "week-1".equalsIgnoreCase(mode);
    }

    /**
     * True when the user reviews the calendars of the whole firm.
     */
    public static boolean firmReviewer(AbstractBaseAction action) {
        return action.matchedRoles(new String[] { BuilderConstant.CALENDAR_REVIEWER });
    }

    /**
     * Completes the values of an entry bound from the request: the day defaults to today, and the
     * end is not before the start.
     */
    public static void attributeBuilder(CalElement element, Map<String, Object> params) {
        if (element.getYear() <= 0 || element.getDay() <= 0) {
            int[] ymwd = ymwd();
            element.setYear(ymwd[0]);
            element.setDay(ymwd[3]);
        }
        if (element.getToTime() < element.getStartTime()) {
            element.setToTime(element.getStartTime());
        }
    }

    /**
     * Takes the request values of an entry being edited (summary, description, location, day and
     * times); a value not sent keeps the stored one.
     */
    public static void elementUpdate(SiteDataModel dataModel, CalElement element, AbstractBaseAction action, Map<String, Object> params) {
        element.setSummary(XParamUtils.getString("summary", params, element.getSummary()));
        element.setYear(XParamUtils.getInteger("year", params, element.getYear()));
        element.setDay(XParamUtils.getInteger("day", params, element.getDay()));
        element.setStartTime(XParamUtils.getInteger("startTime", params, element.getStartTime()));
        element.setToTime(XParamUtils.getInteger("toTime", params, element.getToTime()));
        ownerUpdate(dataModel, element, action, params);
        attributeBuilder(element, params);
    }

    /**
     * What the owner may still change on an entry past the draft: its description and location.
     */
    public static void ownerUpdate(SiteDataModel dataModel, CalElement element, AbstractBaseAction action, Map<String, Object> params) {
        element.setDescription(XParamUtils.getString("description", params, element.getDescription()));
        element.setLocation(XParamUtils.getString("location", params, element.getLocation()));
    }

    /**
     * The "attendees" JSON of the request replaces the attendees of the entry (the creator stays):
     * it is kept as one RE-BUILD entry, which the save expands into attendees.
     */
    public static void attendeeBuilder(CalElement element, Map<String, Object> params) {
        String attendees = XParamUtils.getString("attendees", params);
        if (StringUtils.hasLength(attendees)) {
            for (Iterator<AttendeeDTO> it = element.getMembers().iterator(); it.hasNext();) {
                if (!AttendeeRole.CREATOR.name().equals(it.next().getRole())) {
                    it.remove();
                }
            }
            AttendeeDTO rebuild = new AttendeeDTO();
            rebuild.setAlias(attendees);
            rebuild.setState("RE-BUILD");
            element.getMembers().add(rebuild);
        }
    }

    /**
     * The creator attendee of the entry, null if none.
     */
    public static AttendeeDTO getCreator(CalElement element) {
        for (AttendeeDTO attendee : element.getMembers()) {
            if (AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Makes the given creator (the current user when null) the one creator of the entry, first in
     * its attendees.
     */
    public static void updateCreator(CalElement element, AttendeeDTO creator) {
        if (creator == null) {
            creator = new AttendeeDTO();
            creator.setUsername(SecurityUtil.getPrincipal());
            creator.setFullname(SecurityUtil.getAlias());
            creator.setOrganId(element.getFirmUUID());
            creator.setOrganName(element.getFirmName());
            creator.setRole(AttendeeRole.CREATOR.name());
            creator.setState(PartStat.ACCEPTED.name());
        }
        for (Iterator<AttendeeDTO> it = element.getMembers().iterator(); it.hasNext();) {
            if (AttendeeRole.CREATOR.name().equals(it.next().getRole())) {
                it.remove();
            }
        }
        element.getMembers().add(0, creator);
    }

    /**
     * An organization attendee from {"firms": organId, "organName": ..} or {"firms": {"organId": ..,
     * "organName": ..}}; left empty (so dropped) when the organization already attends.
     */
    public static void firmAttendeeBuilder(AttendeeDTO attand, List<AttendeeDTO> attendees, JSONObject object) {
        Object firms = object.get("firms");
        String organId;
        String organName;
        if (firms instanceof JSONObject) {
            organId = ((JSONObject) firms).optString("organId");
            organName = ((JSONObject) firms).optString("organName", organId);
        } else {
            organId = object.getString("firms");
            organName = object.optString("organName", organId);
        }
        if (!StringUtils.hasLength(organId)) {
            return;
        }
        for (AttendeeDTO attendee : attendees) {
            if (organId.equals(attendee.getOrganId()) && !StringUtils.hasLength(attendee.getUsername()) && !StringUtils.hasLength(attendee.getAlias())) {
                return;
            }
        }
        attand.setOrganId(organId);
        attand.setOrganName(organName);
    }

    /**
     * A user attendee of the firm from {"members": username, "fullname": ..}; left empty (so
     * dropped) when the user already attends.
     */
    public static void memberBuilder(CalElement element, SubFirmProfile profile, AttendeeDTO attand, List<AttendeeDTO> attendees, JSONObject object) {
        String username = object.getString("members");
        if (!StringUtils.hasLength(username)) {
            return;
        }
        for (AttendeeDTO attendee : attendees) {
            if (username.equals(attendee.getUsername()) && !AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
                return;
            }
        }
        attand.setUsername(username);
        attand.setFullname(object.optString("fullname", username));
        attand.setOrganId(profile != null ? profile.getOrganiId() : element.getFirmUUID());
        attand.setOrganName(profile != null ? profile.getName() : element.getFirmName());
    }

    /**
     * The search index terms of an accepted entry.
     */
    public static Map<String, String> keywordBuilder(CalElement element) {
        Map<String, String> terms = new HashMap<String, String>();
        terms.put("type", element.getType());
        terms.put("description", element.getDescription());
        terms.put("location", element.getLocation());
        terms.put("firmName", element.getFirmName());
        terms.put("departName", element.getDepartName());
        return terms;
    }

    /**
     * The page parameters the search index opens the entry with.
     */
    public static Map<String, String> paramBuilder(CalElement element) {
        Map<String, String> view = new HashMap<String, String>();
        view.put("element", element.getUuid());
        view.put("year", String.valueOf(element.getYear()));
        view.put("day", String.valueOf(element.getDay()));
        return view;
    }

    /**
     * Fills the device message of an entry: its data once, the sender from the creator, and as
     * recipients the other organizations that attend.
     */
    public static void firmBuilder(CalElement element, AttendeeDTO attendee, AckMessageImpl msg) {
        if (msg.getUuid() == null) {
            msg.setUuid(element.getUuid());
            msg.setApplication(BuilderConstant.CALBUILDER_APPLICATION);
            msg.setOrganization(element.getFirmUUID());
            msg.setSent(System.currentTimeMillis());
            msg.getMessage().put("element", element.getUuid());
            msg.getMessage().put("summary", element.getSummary());
            msg.getMessage().put("location", element.getLocation());
            msg.getMessage().put("year", String.valueOf(element.getYear()));
            msg.getMessage().put("day", String.valueOf(element.getDay()));
            msg.getMessage().put("startTime", String.valueOf(element.getStartTime()));
            msg.getMessage().put("toTime", String.valueOf(element.getToTime()));
        }
        if (AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
            msg.setSender(attendee.getUsername());
        } else if (!StringUtils.hasLength(attendee.getUsername()) && !StringUtils.hasLength(attendee.getAlias())
                && StringUtils.hasLength(attendee.getOrganId()) && !attendee.getOrganId().equals(element.getFirmUUID())) {
            msg.getAlias().add(attendee.getOrganId());
        }
    }

    /**
     * Pushes the device message (template and language named in it) to the users and the
     * organizations it holds.
     */
    public static void firmNotify(List<String> users, String template, String language, AckMessageImpl msg) {
        if (!CollectionUtils.isEmpty(users)) {
            msg.getAlias().addAll(users);
        }
        if (msg.getAlias().isEmpty()) {
            return;
        }
        msg.getMessage().put("template", template);
        msg.getMessage().put("language", language);
        WebContext.INSTANCE.cache().getBean(PushMessageAPI.class).notify(msg);
    }

    /**
     * Sends the users the notification of the template about the entry, from the sender; time is
     * the moment it refers to (0: none).
     */
    public static void notifyMessage(String sender, String senderName, List<String> users, CalElement element, String siteID, String language, String template, long time) {
        if (element == null || CollectionUtils.isEmpty(users)) {
            return;
        }
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("creator", sender);
        variables.put("creatorName", senderName);
        variables.put("element", element);
        variables.put("summary", element.getSummary());
        variables.put("location", element.getLocation());
        variables.put("time", time);

        Map<String, String> option = new HashMap<String, String>();
        option.put("redirectURL", BuilderConstant.CALBUILDER_ELEMENT_REDIRECT);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("element", element.getUuid());

        VMLetterTemplateBO letterTemplateBO = WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class);
        letterTemplateBO.pushNotify(siteID, language, template, variables, element.getSummary(), senderName, sender, "", users, option, extra);
    }
}
