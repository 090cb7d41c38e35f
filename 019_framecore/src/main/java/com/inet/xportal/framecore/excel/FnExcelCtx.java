/*
 * Date helpers for report views that turn epoch milliseconds into either a Date or a string
 * formatted in UTC.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.web.annotation.XPortalViewFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.shiro.util.StringUtils;

@XPortalViewFunction(name = "fnexcelcore")
public class FnExcelCtx {
    /**
     * This overload never returns null for a real time value: new Date(time) is always non-null,
     * so 0 formats as the epoch. Only the Date overload maps non-positive times to null.
     */
    public String longToDate(long time, String pattern){
        return format(new Date(time), pattern);        
    }
    
    public Date longToDate(long time){
        return time > 0 ? new Date(time) : null;
    }
    
    private String format(Date date, String pattern){
        if(date == null)
            return null;
        
        // A null or empty pattern falls back to a timestamp that ends in a numeric zone offset.
        if(!StringUtils.hasLength(pattern) )
            pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
        // RFC 3339 : 1996-12-19T16:39:57-08:00.
        SimpleDateFormat rf = new SimpleDateFormat(pattern);
        // The output is always in UTC, so a trailing Z renders as +0000, and the insert below
        // turns it into +00:00.
        rf.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        
        StringBuffer sb = new StringBuffer(rf.format(date));
        // only a trailing zone offset gets the colon
        if(pattern.endsWith("Z"))
            sb.insert(sb.length() - 2, ":");
        return sb.toString();        
    }
    
}
