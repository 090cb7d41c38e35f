/*
 * Applies a JSON request body to a target object. The body is wrapped as the value of an items key
 * so that one parse accepts either an array or a single object, and each object is passed in order
 * to the subclass's update.
 */
package com.inet.xportal.web.json;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public abstract class JsonParamReader<R> {

    public final void jsonUpdate(R o, String reqBody) {
        // A null or empty body changes nothing, and a body that parses to neither an array nor an
        // object is ignored.
        if (StringUtils.hasLength(reqBody)) {
            JSONObject jsonObject = JSONObject.fromObject("{items:" + reqBody + "}");
            Object items = jsonObject.get("items");
            if (items instanceof JSONArray) {
                int len = ((JSONArray) items).size();
                for (int i = 0; i < len; i++) {
                    jsonUpdate(o, ((JSONArray) items).getJSONObject(i));
                }
            } else if (items instanceof JSONObject) {
                jsonUpdate(o, (JSONObject) items);
            }
        }
    }

    protected abstract void jsonUpdate(R o, JSONObject jsonObject);
}
