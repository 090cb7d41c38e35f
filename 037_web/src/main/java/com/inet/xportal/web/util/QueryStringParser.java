/*
 * Forwards query-string parsing to com.inet.xportal.protocol.util.QueryStringParser so web-layer
 * code can reach it from this package. Each method passes its arguments straight through and
 * returns the delegate's result.
 */
package com.inet.xportal.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.NameValuePair;

public class QueryStringParser {

    /**
     * Calls the same delegate method as queryToMap; only the declared checked exceptions differ.
     */
    public static Map<String, Object> urlToMap(String query_url) throws UnsupportedEncodingException, URISyntaxException {
        return com.inet.xportal.protocol.util.QueryStringParser.queryToMap(query_url);
    }

    public static Map<String, Object> queryToMap(String query_url) {
        return com.inet.xportal.protocol.util.QueryStringParser.queryToMap(query_url);
    }

    public static List<NameValuePair> parse(URI uri, String encoding) {
        return com.inet.xportal.protocol.util.QueryStringParser.parse(uri, encoding);
    }

    /**
     * Fills the caller's parameter list in place rather than returning a new one.
     */
    public static void parse(final List<NameValuePair> parameters, final Scanner scanner, final String parameterSeparator, final String encoding) {
        com.inet.xportal.protocol.util.QueryStringParser.parse(parameters, scanner, parameterSeparator, encoding);
    }
}
