/*
 * Static helpers that move data between json-lib objects, Gson's streaming reader, Jackson maps
 * and typed beans built by JSONUtil. The transfer overloads turn a string, a named field or any
 * object into a list, and each element goes through magicObject or toObject. magicObject returns a
 * bean that already fits the target class, maps a JSONObject directly, and sends any other value
 * through JSONUtil text first. The toObject methods catch any Throwable from JSONUtil and rethrow
 * it as WebOSBOException. The class holds no state, so its methods can be called in any order.
 */
package com.inet.xportal.web.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class JSONUtils {

	/**
	 * Only a JSONException counts as invalid; any other runtime exception from the serializer
	 * reaches the caller.
	 */
	public static boolean isValidJson(String jsonString) {
		try {
			JSONSerializer.toJSON(jsonString);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

    public static final boolean hasKey(JSONObject json,String key){
        // A null object gives false rather than a NullPointerException; a key counts as present if
        // either has or containsKey reports it.
        return json!=null?json.has(key)||json.containsKey(key):false;
    }

    public static String getString(JSONObject json,String key){
        // A null object or a missing key both give the empty string.
        return getString(json,key,"");
    }
    /**
     * Walks the reader token by token, appending the JSON text to sb and
     * collecting the keys of the first nesting level into table.
     */
    public static JsonToken gsonReader(JsonReader reader, List<String> table, StringBuffer sb,boolean next,int level) throws IOException {
        // Level counts the containers currently open and next tells whether a sibling was already
        // written, so a comma is needed. Tracing {"a":1}: BEGIN_OBJECT raises level to 1 and
        // writes "{"; NAME writes "a": and adds "a" to table; the NUMBER branch writes 1 and
        // recurses with next=true; END_OBJECT drops level to 0, writes "}" and returns END_OBJECT.
        JsonToken token=reader.peek();
        if(token.equals(JsonToken.BEGIN_ARRAY)){
            level++;
            reader.beginArray();
            if(next) {
                sb.append(",[");
            }else{
                sb.append("[");
            }
            return reader.hasNext() ? gsonReader(reader, table, sb, false, level) : token;
        }
        if(token.equals(JsonToken.BEGIN_OBJECT)){
            level++;
            reader.beginObject();
            if(next){
                sb.append(",{");
            }else{
                sb.append("{");
            }

            return reader.hasNext() ? gsonReader(reader, table, sb, false, level) : token;
        }

        if(token.equals(JsonToken.END_ARRAY)){
            level--;
            reader.endArray();
            sb.append("]");
            reader.hasNext();
            return level>0 ? gsonReader(reader, table, sb, true, level) : token;
        }
        if(token.equals(JsonToken.END_OBJECT)){
            level--;
            reader.endObject();
            sb.append("}");
            reader.hasNext();
            return level>0 ? gsonReader(reader, table, sb, true, level) : token;
        }
        if(token.equals(JsonToken.NAME)){
            String key = reader.nextName();
            if(next){
                sb.append(",\""+key+"\":");
            }else{
                sb.append("\""+key+"\":");
            }
            // Only direct keys of the outermost container are collected, so {"a":{"b":1}} adds "a"
            // but not "b".
            if(level==1) {
                table.add(key);
            }
            // A value that opens a container is handled here so the bracket follows the colon with
            // no comma, even when next was true for the name.
            token=reader.peek();
            if(token.equals(JsonToken.BEGIN_ARRAY)){
                level++;
                sb.append("[");
                reader.beginArray();
                return reader.hasNext() ? gsonReader(reader, table, sb, false, level) : token;
            }
            if(token.equals(JsonToken.BEGIN_OBJECT)){
                level++;
                sb.append("{");
                reader.beginObject();

                return reader.hasNext() ? gsonReader(reader, table, sb, false, level) : token;
            }
        }

        if(token.equals(JsonToken.BOOLEAN)){
            sb.append(reader.nextBoolean());
        }else if(token.equals(JsonToken.NUMBER)){
            // Numbers are copied as their raw text, and any other remaining token is read with
            // nextString and wrapped in quotes.
            sb.append(reader.nextString());
        }else{
            sb.append("\""+reader.nextString()+"\"");
        }

        reader.hasNext();
        // The method recurses while a container is still open; a scalar read at level 0 ends the
        // walk and returns its token.
        return level>0 ? gsonReader(reader, table, sb,true,level) : token;
    }
    public static String getString(JSONObject json,String key,String defaultValue){
        if(hasKey(json,key)){
            return json.getString(key);
        }
        return defaultValue;
    }
    public static void toMap(Map<String,Object> map,JSONObject json){
        if(json!=null&&map!=null) {
            // Entries already in map with the same key are overwritten. Nothing happens if either
            // argument is null.
            for (Object key : json.keySet()) {
                map.put(key.toString(), json.get(key));
            }
        }
    }
    public static void copy(JSONObject one,JSONObject two){
        if(one==null||one.isEmpty()||two==null){
            return;
        }
        // Existing entries in two are kept and null values are skipped. For example one {a:1,b:2}
        // and two {b:9} leave two as {b:9,a:1}.
        for(Iterator<?> ritr=one.keys();ritr.hasNext();){
            Object k=ritr.next();
            Object v=one.get(k);
            if(v!=null&&!two.containsKey(k)){
                two.put(k,v);
            }
        }
    }
    public static JSONObject JSONBuilder(Map<String,Object> map) {
        JSONObject json = new JSONObject();
        // A null or empty map gives an empty object, and keys whose value is null are left out.
        if(!CollectionUtils.isEmpty(map)) {
            for (String key : map.keySet()) {
                if(map.get(key)!=null) {
                    json.put(key, map.get(key));
                }
            }
        }
        return json;
    }
    public static <D> List<D> transfer(String jsonText,Class<D> clazz) throws WebOSBOException {
        return transfer(jsonText,clazz, null);
    }
    public static <D> List<D> transfer(String jsonText,Class<D> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException {
        if(StringUtils.hasLength(jsonText)){
            // The text is wrapped under an "items" key so a bare array or object parses as a
            // JSONObject. "[{..},{..}]" becomes {items:[..]}, and the array is then read back out.
            // Null or empty text gives an empty list.
            JSONObject json=JSONObject.fromObject("{items:"+jsonText+"}");
            return transfer(json.get("items"),clazz,fieldClazzs);
        }else{
            return new ArrayList<>();
        }
    }
    public static <D> List<D> transfer(String json,String field,Class<D> clazz) throws WebOSBOException {
        return transfer(JSONObject.fromObject(json), field, clazz, null);
    }
    public static <D> List<D> transfer(String json,String field,Class<D> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException {
        return transfer(JSONObject.fromObject(json),field,clazz,fieldClazzs);
    }
    public static <D> List<D> transfer(JSONObject json,String field,Class<D> clazz) throws WebOSBOException {
        return transfer(json,field,clazz,null);
    }
    public static <D> List<D> transfer(JSONObject json,String field,Class<D> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException {
        // A missing field gives an empty list rather than an exception; json itself must be
        // non-null.
        if(json.has(field)){
            return transfer(json.get(field),clazz,fieldClazzs);
        }else{
            return new ArrayList<>();
        }

    }
    public static <D> List<D> transfer(Object o,Class<D> clazz) throws WebOSBOException{
        return transfer(o, clazz, null);
    }
    public static <D> List<D> transfer(Object o,Class<D> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException{
        // A null input gives an empty list. A JSONArray gives one bean per element in index order.
        // A JSONObject or any other single value gives a list with one element.
        List<D> out=new ArrayList<D>();
        if(o==null){
            return out;
        }
        if(o instanceof JSONArray){
            for(int i=0,size=((JSONArray) o).size();i<size;i++){
                D bean=magicObject(((JSONArray) o).get(i),clazz,fieldClazzs);
                out.add(bean);
            }
        }else if(o instanceof JSONObject){
            out.add(toObject((JSONObject)o,clazz,fieldClazzs));
        }else{
            out.add(magicObject(o, clazz, fieldClazzs));
        }
        return out;

    }

    /**
     * Source is copied into target with every JSONNull dropped at each depth. For example
     * {a:null,b:[1,null,{c:null}]} gives {b:[1,{}]}. Nested containers are rebuilt empty in target
     * and then filled by recursion.
     */
    public static void JSONClean(JSONObject source,JSONObject target){
        for(Iterator<?> ritr=source.keys();ritr.hasNext();){
            Object k=ritr.next();
            Object o=source.get(k);
            if(o!=JSONNull.getInstance()){
                if(o instanceof JSONArray){
                    target.accumulate(k.toString(),new JSONArray());
                    JSONClean((JSONArray) o,(JSONArray) target.get(k));
                }else if(o instanceof JSONObject){
                    target.accumulate(k.toString(),new JSONObject());
                    JSONClean((JSONObject) o,(JSONObject) target.get(k));
                }else{
                    target.accumulate(k.toString(),o);
                }
            }
        }
    }

    public static void JSONClean(JSONArray source,JSONArray target){
        for(Iterator ritr=source.iterator();ritr.hasNext();){
            Object o=ritr.next();
            if(o!=JSONNull.getInstance()){
                if(o instanceof JSONArray){
                    target.add(new JSONArray());
                    // The new child is read back from target instead of kept in a local variable,
                    // so the recursion fills the instance that target actually holds.
                    JSONClean((JSONArray) o,(JSONArray) target.get(target.size()-1));
                }else if(o instanceof JSONObject){
                    target.add(new JSONObject());
                    JSONClean((JSONObject) o,(JSONObject) target.get(target.size()-1));
                }else{
                    target.add(o);
                }
            }
        }
    }
    public static <D> D magicObject(Object bean,Class<D> clazz)  throws WebOSBOException{
        return magicObject(bean, clazz, null);
    }
    /**
     * The checks run in a fixed order. A null bean gives null. When ClazzUtils.isExtendedFrom
     * accepts the bean's class against clazz, the bean is returned by a cast. A JSONObject is
     * mapped directly. Any other value is turned into JSON text by JSONUtil and parsed, and empty
     * text gives null.
     */
    public static <D> D magicObject(Object bean,Class<D> clazz,Map<String,Class<?>> fieldClazz)  throws WebOSBOException{
        if (bean == null) {
            return null;
        } else if (ClazzUtils.isExtendedFrom(bean.getClass(), clazz)){
            return (D) bean;
        } else if(bean instanceof JSONObject){
            return toObject((JSONObject)bean,clazz,fieldClazz);
        }else{
            String json =JSONUtil.toString(bean);
            if (StringUtils.hasLength(json)) {
                return toObject(json, clazz, fieldClazz);
            } else {
                return null;
            }
        }

    }
    public static String toString(Object bean) {
        return JSONUtil.toString(bean);
    }
    public static JSONObject toJson(String json) {
        return JSONObject.fromObject(json);
    }
    public static Map<String, Object> toMap(Object jObj) throws WebOSBOException {
        // A null argument gives an empty HashMap; otherwise the object goes to JSONUtil text and
        // then through Jackson.
        if (jObj == null) {
            return new HashMap<String, Object>();
        } else {
            return toMap(JSONUtil.toString(jObj));
        }
    }
    public static Map<String, Object> toMap(String json) throws WebOSBOException {
        try {
            // A new ObjectMapper is made on each call. The two Jackson exceptions are subclasses
            // of IOException, so they must be caught before it to keep their distinct messages.
            return (Map)(new ObjectMapper()).readValue(json, new TypeReference<Map<String, Object>>() {
            });
        } catch (JsonParseException e) {
            throw new WebOSBOException("JsonParseException", e);
        } catch (JsonMappingException e) {
            throw new WebOSBOException("JsonMappingException", e);
        } catch (IOException e) {
            throw new WebOSBOException("IOException", e);
        }
    }
    public static <T> T toObject(String jsonText, Class<T> clazz) throws WebOSBOException{
        return toObject(jsonText, clazz, null);
    }
    public static <T> T toObject(String jsonText, Class<T> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException{
        try{
            // A null fieldClazzs selects the two-argument JSONUtil call. Any Throwable, Errors
            // included, is rethrown wrapped in WebOSBOException.
            if(fieldClazzs==null) {
                return JSONUtil.transfer(jsonText, clazz);
            }else{
                return JSONUtil.transfer(jsonText, clazz,fieldClazzs);
            }
        }catch (Throwable e){
            throw new WebOSBOException(e);
        }
    }
    public static <T> T toObject(JSONObject jsonObj, Class<T> clazz) throws WebOSBOException{
        return toObject(jsonObj, clazz, null);
    }
    public static <T> T toObject(JSONObject jsonObj, Class<T> clazz,Map<String,Class<?>> fieldClazzs) throws WebOSBOException{
        try{
            // This mirrors the String overload: the JSONObject is handed to JSONUtil, and any
            // failure is wrapped the same way.
            if(fieldClazzs==null) {
                return JSONUtil.transfer(jsonObj, clazz);
            }else{
                return JSONUtil.transfer(jsonObj, clazz,fieldClazzs);
            }
        }catch (Throwable e){
            throw new WebOSBOException(e);
        }
    }
}
