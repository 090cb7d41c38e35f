package com.inet.xportal.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Utility that uses Google geolocation to retrieve location data
 */
public class GeoCodeUtils {
    
    private static final String URL = "http://maps.googleapis.com/maps/api/geocode/json";
    
    /**
     * Appends latLong as the latlng query parameter and returns the raw JSON response body as
     * text, or an empty string on any failure.
     */
    public static String convertFromLatLong(String latLong) throws IOException{
        InputStream is = null;
        try{
            // Encoding the whole value means a comma between latitude and longitude is sent as
            // %2C.
            URL url = new URL(URL + "?latlng=" + URLEncoder.encode(latLong,"UTF-8")+"&sensor=false");
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();
            return IOUtils.toString(is);
        }catch (Throwable e) {
            return "";
        } finally{
            // is stays null if the request fails before a stream opens; closeQuietly accepts that.
            IOUtils.closeQuietly(is);
        }
    }
}
