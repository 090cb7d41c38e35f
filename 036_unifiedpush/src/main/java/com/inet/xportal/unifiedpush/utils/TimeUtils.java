package com.inet.xportal.unifiedpush.utils;

import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.module.web.data.GroupMember;
import com.inet.xportal.module.web.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.model.TodoMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class TimeUtils {

    /**
     * Appends the members given as JSON text (one {username, fullname[, role]} object or an array
     * of them) to the group; memberRole is used when a member has no role.
     */
    public static void memberBuilder(ConferenceGroup group, String members, String memberRole) {
        if (StringUtils.hasLength(members)) {
            // Wrapping the text as the value of an items key lets one parse accept either a single
            // object or an array; any other value type is ignored.
            Object mi = JSONObject.fromObject("{items:" + members + "}").get("items");
            if (mi instanceof JSONArray) {
                for (int p = 0; p < ((JSONArray) mi).size(); p++) {
                    memberBuilder(group, memberRole, ((JSONArray) mi).getJSONObject(p));
                }
            } else if (mi instanceof JSONObject) {
                memberBuilder(group, memberRole, (JSONObject) mi);
            }
        }
    }

    private static void memberBuilder(ConferenceGroup group, String memberRole, JSONObject obj) {
        // Entries lacking "username" or "fullname" are skipped.
        if (obj != null && obj.has("username") && obj.has("fullname")) {
            GroupMember member = new GroupMember();
            member.setFullname(obj.getString("fullname"));
            member.setUsercode(obj.getString("username"));
            // A role given on the member itself takes precedence over memberRole.
            member.setRole(obj.has("role") ? obj.getString("role") : memberRole);
            group.getMembers().add(member);
        }
    }

    public static TodoMessage todoComposer(AckMessageImpl ackMessage){
        TodoMessage todoMessage = new TodoMessage();
        todoMessage.setApplication(ackMessage.getApplication());
        todoMessage.setSender(ackMessage.getSender());
        if(ackMessage.getSent() > 0){
            todoMessage.setSent(ackMessage.getSent());
        }
        // The payload is rebuilt from the map only when the map has entries, and entries with
        // empty or null values are dropped. Because map keys are unique, each accumulate stores a
        // single value.
        if(!CollectionUtils.isEmpty(ackMessage.getMessage())){
            todoMessage.setMessage(new JSONObject());
            for(String key : ackMessage.getMessage().keySet()){
                String value = ackMessage.getMessage().get(key);
                if(StringUtils.hasLength(value)){
                    todoMessage.getMessage().accumulate(key, value);
                }
            }
        }
        return todoMessage;
    }
    
    public static boolean TodoMode(AckMessageImpl ackMessage){
        if(!ChatMode(ackMessage)){
            if(ackMessage.getMessage().containsKey("action")){
                return "TODO".equalsIgnoreCase(ackMessage.getMessage().get("action"));
            }
        }
        return false;
    }
    public static boolean NotifyMode(AckMessageImpl ackMessage){
        if(!ChatMode(ackMessage)){
            if(ackMessage.getMessage().containsKey("action")){
                return "NOTIFY".equalsIgnoreCase(ackMessage.getMessage().get("action"));
            }
        }
        return false;
    }
    
    public static boolean ChatMode(AckMessageImpl ackMessage){
        return "ICHAT".equalsIgnoreCase(ackMessage.getApplication());
    }
    
    public static long getDateTime(){
        return getDateTime(new Date());
    }
    // Encodes the date as year * 100000 + zero-based month * 1000 + day of year.
    public static long getDateTime(Date date) {
        
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // The day of year stays below 1000, so the parts do not overlap: month index 1 with day of
        // year 40 gives year * 100000 + 1040.
        return instance.get(Calendar.YEAR) * 100000 + instance.get(Calendar.MONTH)*1000 + instance.get(Calendar.DAY_OF_YEAR);
    }
    
}
