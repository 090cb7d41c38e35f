package com.inet.xportal.module.web.util;

import com.inet.xportal.module.web.data.GroupMember;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.protocol.impl.AckMessageImpl;

import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Common Time utilities
 */
public class TimeUtils {

    /**
     * Build the group members from JSON text and append them to the group.
     * @param group group the members are appended to
     * @param members JSON text of a member object or an array of member objects
     * @param memberRole role used when a member has none
     */
    public static void memberBuilder(ConferenceGroup group, String members, String memberRole) {
        if (StringUtils.hasLength(members)) {
            // Wrapping the text as the value of "items" lets one parse accept either a single
            // member object or an array of them; a value of any other JSON type matches neither
            // branch and adds nothing.
            JSONObject memberArray = JSONObject.fromObject("{items:" + members + "}");
            Object mi = memberArray.get("items");
            if (mi instanceof JSONArray) {
                int ms = ((JSONArray) mi).size();
                for (int p = 0; p < ms; p++) {
                    memberBuilder(group, memberRole, ((JSONArray) mi).getJSONObject(p));
                }
            } else if (mi instanceof JSONObject) {
                memberBuilder(group, memberRole, (JSONObject) mi);
            }
        }
    }

    private static void memberBuilder(ConferenceGroup group, String memberRole, JSONObject obj) {
        // Entries lacking "username" or "fullname" are skipped silently rather than added
        // half-filled.
        if (obj != null && obj.has("username") && obj.has("fullname")) {
            GroupMember member = new GroupMember();
            member.setFullname(obj.getString("fullname"));
            member.setUsercode(obj.getString("username"));
            // A role given on the member itself wins over the default memberRole.
            if (obj.has("role")) {
                member.setRole(obj.getString("role"));
            } else {
                member.setRole(memberRole);
            }
            group.getMembers().add(member);
        }
    }


    /**
     * Check if the message is a TODO, the message only be TODO when not chat mode
     * @see #ChatMode(AckMessageImpl)
     * @param request request message
     * @return TODO when {@code true}
     */
    public static boolean TodoMode(AckMessageImpl request) {
        if (!ChatMode(request)) {
            if (request.getMessage().containsKey("action")) {
                // The "action" value is cast to String, so a non-string value throws
                // ClassCastException; matching ignores case.
                return "TODO".equalsIgnoreCase((String) request.getMessage().get("action"));
            }
        }
        return false;
    }

    /**
     * Check if the message is a notify, the message only be NOTIFY when not chat mode
     * @see #ChatMode(AckMessageImpl)
     * @param request request message
     * @return NOTIFY when {@code true}
     */
    public static boolean NotifyMode(AckMessageImpl request) {
        if (!ChatMode(request)) {
            if (request.getMessage().containsKey("action")) {
                return "NOTIFY".equalsIgnoreCase((String) request.getMessage().get("action"));
            }
        }
        return false;
    }

    /**
     * check if the message is a chat mode
     * @param request the test message
     * @return message mode as chat
     */
    public static boolean ChatMode(AckMessageImpl request) {
        return "ICHAT".equalsIgnoreCase(request.getApplication());
    }

    /**
     * Get the current date as a date code
     * @return date code of the current date
     * @see #getDateTime(Date)
     */
    public static long getDateTime() {
        return getDateTime(new Date());
    }

    /**
     * Get the date code of the given date
     * @return long value as year * 100000 + month (0-11) * 1000 + day of year
     */
    public static long getDateTime(java.util.Date date) {
        // Uses the default time zone and locale, so one instant can give different codes on hosts
        // set differently.
        Calendar curr = Calendar.getInstance();
        curr.setTime(date);
        // Day of year is below 1000 and month below 100, so fields never overlap: 15 March 2024
        // gives 2024*100000 + 2*1000 + 75 = 202402075.
        return curr.get(Calendar.YEAR) * 100000 + curr.get(Calendar.MONTH) * 1000 + curr.get(Calendar.DAY_OF_YEAR);
    }
}
