/*
 * Works with Spring UriTemplate path templates such as "/users/{id}". It lists their variable
 * names, extracts variable values from a concrete path, and turns a template into a regular
 * expression. A null or empty template gives an empty list, an empty map, or the template itself.
 */
package com.inet.xportal.web.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.springframework.web.util.UriTemplate;

public class PathTemplateUtil {
    public static List<String> variables(String path_template) {
        if(StringUtils.hasLength(path_template)) {
            UriTemplate template = new UriTemplate(path_template);
            return template.getVariableNames();
        }
        return new ArrayList<String>();
    }
    /**
     * For template "/users/{id}" and path "/users/42" the result maps "id" to "42".
     */
    public static Map<String, String> paramaters(String path_template, String path) {
        if(StringUtils.hasLength(path_template)) {
            UriTemplate template = new UriTemplate(path_template);
            return template.match(path);
        }
        return new HashMap<String, String>();
    }

    public static String pattern(String path_template) {
        if(StringUtils.hasLength(path_template)) {
            UriTemplate template = new UriTemplate(path_template);
            if(template != null && !CollectionUtils.isEmpty(template.getVariableNames())) {
                for(String key : template.getVariableNames()) {
                    // Each "{name}" placeholder becomes one or more ASCII letters or digits; for
                    // example "/users/{id}" becomes "/users/[0-9A-Za-z]+".
                    path_template = path_template.replace("{"+ key +"}", "[0-9A-Za-z]+");
                }
            }
        }
        return path_template;
    }
}
