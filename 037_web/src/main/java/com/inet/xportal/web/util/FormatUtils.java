package com.inet.xportal.web.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.shiro.util.StringUtils;

public class FormatUtils {

    /**
     * Create an instance of Map which represents a field
     *
     * @param name is field-name
     * @param value is field value
     * @param format is field format, may be null
     * @param store adds store flag when true
     * @return representation of field
     */
    public static Map<String, Object> _field(String name, String value, String format, boolean store) {
        // The value is keyed by the field name. A field named "format" or "store" would be
        // overwritten by the optional keys below.
        Map<String, Object> field = new HashMap<String, Object>();
        field.put(name, value);
        if(StringUtils.hasLength(format)) {
            field.put("format", format);
        }
        if(store) {
            field.put("store", true);
        }
        return field;
    }

    /**
     * Create an instance of Map which represents a field
     *
     * @param name is field-name
     * @param value is field value
     * @return representation of field
     */
    public static Map<String, Object> _field(String name, String value) {
        return _field(name, value, null);
    }

    /**
     * Create an instance of Map which represents a field
     *
     * @param name is field-name
     * @param value is field value
     * @param format is field format, may be null
     * @return representation of field
     */
    public static Map<String, Object> _field(String name, String value, String format) {
        return _field(name, value, format, false);
    }

    /**
     * Truncates to one decimal, without rounding, and drops a ".0". It keeps any exponent and
     * appends format as a suffix. For example, 3.19 with "%" gives "3.1%", 2.0 gives "2" and
     * 1.0E-5 gives "1E-5".
     */
    public static String format1Decimals(double values, String format) {
        String valuel = String.valueOf(values);
        int pos = valuel.indexOf('.') + 1;
        int epos = valuel.indexOf('E');
        // Double.toString of a finite value always has a '.', so pos points at the first decimal
        // digit.
        char zero = valuel.charAt(pos);
        if(zero == '0') {
            if(epos != -1)
                return valuel.substring(0, pos -1) + valuel.substring(epos) + format;
            else
                return valuel.substring(0, pos -1) + format;
        }else {
            if(epos != -1)
                return valuel.substring(0, pos) + zero + valuel.substring(epos) + format;
            else
                return valuel.substring(0, pos) + zero + format;
        }
    }

    public static LocalDateTime long2LocalDateTime(long miliseconds){
        return date2LocalDateTime(new Date(miliseconds));
    }

    public static LocalDateTime date2LocalDateTime(Date date) {
        // The system default zone is used, so the same instant gives different local times on
        // hosts in different zones.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static LocalDateTime getCreationTime(File file) {
        LocalDateTime time = null;
        try {
            // On file systems that do not record creation time, the value is an
            // implementation-specific default such as the last-modified time.
            BasicFileAttributes attrs = Files.getFileAttributeView(Paths.get(file.getAbsolutePath()), BasicFileAttributeView.class).readAttributes();
            time = LocalDateTime.ofInstant(attrs.creationTime().toInstant(), ZoneId.systemDefault());
        }catch(Exception e) {
            time = null;
        }
        return time;
    }

    public static LocalDateTime getModificationTime(File file) {
        LocalDateTime time = null;
        try {
            BasicFileAttributes attrs = Files.getFileAttributeView(Paths.get(file.getAbsolutePath()), BasicFileAttributeView.class).readAttributes();
            time = LocalDateTime.ofInstant(attrs.lastModifiedTime().toInstant(), ZoneId.systemDefault());
        }catch(Exception e) {
            time = null;
        }
        return time;
    }

    public static LocalDateTime getLastAccessTime(File file) {
        LocalDateTime time = null;
        try {
            BasicFileAttributes attrs = Files.getFileAttributeView(Paths.get(file.getAbsolutePath()), BasicFileAttributeView.class).readAttributes();
            time = LocalDateTime.ofInstant(attrs.lastAccessTime().toInstant(), ZoneId.systemDefault());
        }catch(Exception e) {
            time = null;
        }
        return time;
    }

    public static Date localDateTimeToDate(LocalDateTime localDateTime) {
        if(localDateTime == null) {
            return null;
        }
        // This uses the default zone like date2LocalDateTime. In daylight-saving gaps or overlaps
        // the time is shifted or the earlier offset chosen, so a round trip can differ.
        return Date.from(localDateTime.atZone(TimeZone.getDefault().toZoneId()).toInstant());
    }

    public static Date localDateTimeToDate(String localDateTime) {
        if(localDateTime == null) {
            return null;
        }
        // Any offset or zone suffix is parsed but ignored, and the local fields are read in the
        // default zone. Unparseable text throws DateTimeParseException.
        return localDateTimeToDate(LocalDateTime.parse(localDateTime, DateTimeFormatter.ISO_DATE_TIME));
    }
}
