/*
 * Converts XML text or streams into json-lib JSON, turns JSON text into objects and beans, and
 * edits array-valued fields of JSON objects. XML input is stripped of surrounding quotes and
 * parsed by XMLSerializer. updateArray and both attachArray overloads build a JSONObject from the
 * given JSON and keep the values under a key as a JSONArray. When the key is absent they fall back
 * to insertArray, which wraps a single value in a one-element array. The unique-key attachArray
 * calls removeItem to drop older entries before adding new ones.
 */
package com.inet.xportal.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.io.IOUtils;

public class JSONUtil {
    
    public static String xml2JSON(String xmlData) {
        JSON json = xmlJSON(xmlData);
        return json.toString();
    }
    
    public static JSON xmlJSON(String xmlData) {
        XMLSerializer xml = new XMLSerializer();
        // Leading and trailing quotes are removed first, so a quoted XML string still parses as
        // markup.
        xmlData = JSONUtils.stripQuotes(xmlData);
        return xml.read(xmlData);
    }
    
    public static JSONObject string2Json(String json) {
        return JSONObject.fromObject(json);
    }
    
    public static <T> T json2Bean(Class<T> clazz, JSONObject json) {
        return (T)JSONObject.toBean(json, clazz);
    }
    
    public static String[] jsonNames(JSONObject json) {
        JSONArray names = json.names();
        String[] namess = new String[names.size()];
        // Keys come back in the order names() reports them, and an object with no keys gives an
        // empty array.
        for(int i=0;i<names.size();i++) namess[i] = names.getString(i);
        return namess;
    }
    
    public static JSON getJson(InputStream inputStream) throws IOException {
        // The stream is decoded with the platform default charset, so non-ASCII XML depends on the
        // JVM's setting.
        String inputContent = IOUtils.toString(inputStream, Charset.defaultCharset());
        return xmlJSON(inputContent);
    }
    
    public static JSON updateArray(JSON oldJSON, String key, JSON newJSON) {
        JSONObject json = JSONObject.fromObject(oldJSON);
        // Removing the key first sends insertArray down its absent-key path, so the old value is
        // replaced rather than merged.
        json.remove(key);
        insertArray(json, key, newJSON);
        return json;
    }
    
    /**
     * Remove object from array with key-value equal
     * @param array JSONArray
     * @param key e.g "id"
     * @param value e.g id
     */
    public static void removeItem(JSONArray array, String key, Object value) {
        // value must not be null, because equals is called on it, and every element must be a
        // JSONObject or the cast fails.
        int i=0, size = array.size();
        for (;i<size;i++) {
            JSONObject object = (JSONObject)array.get(i);
            if (object.containsKey(key) && value.equals(object.get(key))) {
                array.remove(i);
                // After a removal the next element shifts into index i, so i and size step back to
                // recheck that slot; for example [a,a,b] with both a entries matching ends as [b].
                i--;
                size--;
            }
        }
    }
    
    /**
     * Insert JSONObject to array with key
     * @param json JSONObject
     * @param key the key e.g. appId
     * @param array Array element.
     */
    public static void insertArray(JSONObject json, String key, JSON array) {
        // In both branches a single JSON value is first wrapped in a one-element JSONArray; an
        // existing key is overwritten through element, and a new key is added through accumulate.
        if (json.containsKey(key)) {
            if (array instanceof JSONArray) {
                json.element(key, array);
            } else {
                JSONArray json_ele = new JSONArray();
                json_ele.add(array);
                json.element(key, json_ele);
            }
        } else {
            if (array instanceof JSONArray) {
                json.accumulate(key, array);
            } else {
                JSONArray json_arr = new JSONArray();
                json_arr.add(array);
                json.accumulate(key, json_arr);
            }
        }
    }
    
    public static JSON attachArray(JSON oldJSON, String key, JSON array) {
        JSONObject json = JSONObject.fromObject(oldJSON);
        if (json.containsKey(key)) {
            // The existing value must already be a JSONArray. Incoming array items are appended
            // one by one, and a single value is appended as one item.
            JSONArray json_arr = (JSONArray)json.get(key);
            if (array instanceof JSONArray) {
                JSONArray json_old = (JSONArray)array;
                for (int i = 0, size = json_old.size(); i < size; i++) {
                    json_arr.add(json_old.get(i));
                }
            } else {
                json_arr.add(array);
            }
        } else {
            insertArray(json, key, array);
        }
        return json;
    }
    
    public static JSON attachArray(JSON oldJSON, String key, JSON array, String uniqueIndex) {
        JSONObject json = JSONObject.fromObject(oldJSON);
        if (json.containsKey(key)) {
            JSONArray json_arr = json.getJSONArray(key);
            if (array instanceof JSONArray) {
                JSONArray json_old = (JSONArray)array;
                for (int i = 0, size = json_old.size(); i < size; i++) {
                    JSONObject value = (JSONObject)json_old.get(i);
                    if (value.containsKey(uniqueIndex)) {
                        // Matching old entries are dropped before appending, so the new object
                        // replaces them at the end: existing [{id:1},{id:2}] plus {id:1} gives
                        // [{id:2},{id:1}].
                        removeItem(json_arr, uniqueIndex, value.get(uniqueIndex));
                    }
                    json_arr.add(value);
                }
            } else {
                JSONObject value = (JSONObject)array;
                if (value.containsKey(uniqueIndex)) {
                    removeItem(json_arr, uniqueIndex, value.get(uniqueIndex));
                }
                json_arr.add(value);
            }
        } else {
            insertArray(json, key, array);
        }
        return json;
    }
}
