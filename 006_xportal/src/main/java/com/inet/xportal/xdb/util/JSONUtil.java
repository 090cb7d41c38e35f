/*
 * Converts between loose data objects, JSON text, json-lib JSONObject, BSON Document, the JSONDB
 * and DBObject map types, and typed beans. Writing to text goes through toString, which tries
 * Gson, then json-lib, then Jackson, each set up with the converters for ObjectId and Decimal128.
 * Bean mapping runs the other way: the transfer overloads bring a Document, JSONDB, JSONEx or
 * string to a json-lib JSONObject, move its top-level _id into uuid, and then try Gson, json-lib's
 * toBean with NamedPropertyFilter, and Jackson in that order. The class has no fields and each
 * helper builds its mapper anew per call, so calls share no state.
 */
package com.inet.xportal.xdb.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.GsonBuilder;
import com.inet.xportal.xdb.MongoDbConnection;
import com.inet.xportal.xdb.convertor.Decimal128Derializable;
import com.inet.xportal.xdb.convertor.Decimal128JsonValueProcessor;
import com.inet.xportal.xdb.convertor.Decimal128Serializable;
import com.inet.xportal.xdb.convertor.Decimal128TypeAdapter;
import com.inet.xportal.xdb.convertor.ObjectIdDerializable;
import com.inet.xportal.xdb.convertor.ObjectIdJsonValueProcessor;
import com.inet.xportal.xdb.convertor.ObjectIdSerializable;
import com.inet.xportal.xdb.convertor.ObjectIdTypeAdapter;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.persistence.JSONEx;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

public class JSONUtil {

    /**
     * Uses json-lib with value processors for ObjectId and Decimal128, then drops top-level keys
     * whose value is null or JSONNull; nested objects keep theirs. Input that json-lib cannot read
     * as an object makes fromObject throw, which lets toString move on to Jackson.
     */
    public static String json2String(Object data) throws Exception {

        JsonConfig config = new JsonConfig();
        config.registerJsonValueProcessor(ObjectId.class, new ObjectIdJsonValueProcessor());
        config.registerJsonValueProcessor(Decimal128.class, new Decimal128JsonValueProcessor());
        return nullValueCleaner(JSONObject.fromObject(data, config)).toString();
    }

    /**
     * A GsonBuilder with no further settings leaves null fields out and writes compact text.
     */
    public static String gson2String(Object data) throws Exception {

        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(ObjectId.class, new ObjectIdTypeAdapter());
        gson.registerTypeAdapter(Decimal128.class, new Decimal128TypeAdapter());
        return gson.create().toJson(data);
    }

    /**
     * Unlike the other two writers, this output is pretty-printed over several lines.
     */
    public static String jackson2String(Object data) throws Exception {

        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addSerializer(new ObjectIdSerializable((ObjectId.class)));
        module.addSerializer(new Decimal128Serializable((Decimal128.class)));

        mapper.registerModule(module);

        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(data);
    }

    /**
     * Null gives "{}", a String is returned as-is without checking that it is JSON, and a
     * JSONObject uses its own text. Anything else goes to Gson first; json-lib is tried only if
     * Gson throws, and Jackson only if json-lib throws too. If all three fail the result is "{}"
     * again, so this never returns null.
     */
    public static String toString(Object data) {

        if (data == null) {
            return "{}";
        }

        if (data instanceof String) {
            return (String) data;
        }

        if (data instanceof JSONObject) {
            return ((JSONObject) data).toString();
        }

        try {
            return gson2String(data);
        } catch (Throwable e1) {
            try {
                return json2String(data);
            } catch (Throwable e2) {
                try {
                    return jackson2String(data);
                } catch (Throwable e3) {
                }
            }
        }

        return "{}";
    }

    /**
     * A Document comes back as the same instance, and a JSONDB is wrapped in a new Document built
     * from its entries. Anything else is written out by toString and parsed back with the shared
     * codec registry. Null reaches that last branch, where toString yields "{}", so the result is
     * an empty Document; a String that is not JSON text makes parse throw.
     */
    public static Document getDocument(Object data) {

        if (data instanceof Document) {

            return (Document) data;
        }

        if (data instanceof JSONDB) {

            return new Document((JSONDB) data);
        }

        return Document.parse(toString(data), new DocumentCodec(MongoDbConnection.DEFAULT_CODEC_REGISTRY));
    }

    /**
     * Unlike getDocument, null gives null here. A JSONDB comes back as the same instance; other
     * values go through getDocument first.
     */
    public static <D> JSONDB getJSONDB(D data) {
        if (data == null) {
            return null;
        }

        if (data instanceof JSONDB) {

            return (JSONDB) data;
        }

        if (data instanceof Document) {
            return new JSONDB((Document) data);
        }

        return new JSONDB(getDocument(data));
    }

    /**
     * A Document is handed to json-lib as a map, without a trip through text; anything else,
     * strings included, goes through toString and is parsed by json-lib.
     */
    public static <D> JSONObject getJSONObject(D data) {
        if (data == null) {
            return null;
        }

        if (data instanceof JSONObject) {

            return (JSONObject) data;
        }

        if (data instanceof Document) {
            return JSONObject.fromObject(data);
        }

        return JSONObject.fromObject(toString(data));
    }

    /**
     * Same pattern as getJSONObject, but non-Document input is parsed from its toString text by
     * the MongoDB driver into a BasicDBObject.
     */
    public static <D> DBObject getDBObject(D data) {
        if (data == null) {
            return null;
        }

        if (data instanceof DBObject) {

            return (DBObject) data;
        }

        if (data instanceof Document) {
            return new BasicDBObject((Document) data);
        }

        return BasicDBObject.parse(toString(data));
    }

    /**
     * The class check is exact equality, so asking for a supertype of Document still converts.
     * Otherwise the chain is Document to JSONDB, to JSONObject via serialize, then to the bean
     * through transfer(JSONObject, Class).
     */
    public static <D> D transfer(Document document, Class<D> clazz) throws Exception {
        if (document == null) {
            return null;
        }

        if (clazz.equals(Document.class)) {
            return (D) document;
        }

        return transfer(new JSONDB(document), clazz);
    }

    /**
     * JSONDB can reach serialize only because it is a BaseDB. serialize moves _id to uuid on the
     * BasicDBObject it builds, so the caller's map keeps its _id.
     */
    public static <D> D transfer(JSONDB mongoJSONObject, Class<D> clazz) throws Exception {
        if (mongoJSONObject == null) {
            return null;
        }

        if (clazz.equals(JSONDB.class)) {
            return (D) mongoJSONObject;
        }

        return transfer(serialize(mongoJSONObject), clazz);
    }

    public static <D> D transfer(String data, Class<D> clazz) throws Exception {

        return transfer(JSONObject.fromObject(data), clazz);
    }

    /**
     * The classMap is used only by json-lib's toBean step further down; Gson and Jackson ignore
     * it.
     */
    public static <D> D transfer(JSONDB mdvJSONObject, Class<D> clazz, Map<String, Class<?>> classMap) throws Exception {

        if (mdvJSONObject == null) {
            return null;
        }

        if (clazz.equals(JSONDB.class)) {
            return (D) mdvJSONObject;
        }

        return transfer(serialize(mdvJSONObject), clazz, classMap);
    }

    public static <D> D transfer(String data, Class<D> clazz, Map<String, Class<?>> classMap) throws Exception {

        return transfer(JSONObject.fromObject(data), clazz, classMap);
    }

    /**
     * A null or empty string gives null, not an empty list. Text counts as an array only when its
     * first character is [ and its last is ], so surrounding whitespace sends it to the object
     * parser instead; a single object becomes a one-element list.
     */
    @SuppressWarnings("unchecked")
    public static <D> List<D> list(String data, Class<D> clazz) throws Exception {

        if (data == null || data.length() <= 0) {
            return null;
        }

        Object json = (data.startsWith("[") && data.endsWith("]"))
                ? (Object) JSONArray.fromObject(data)
                : (Object) JSONObject.fromObject(data);

        return list(json, clazz, null);
    }

    @SuppressWarnings("unchecked")
    public static <D> List<D> list(String data, Class<D> clazz, Map<String, Class<?>> classMap) throws Exception {

        if (data == null || data.length() <= 0) {
            return null;
        }

        Object json = (data.startsWith("[") && data.endsWith("]"))
                ? (Object) JSONArray.fromObject(data)
                : (Object) JSONObject.fromObject(data);

        return list(json, clazz, classMap);
    }

    /**
     * Each array element is cast to JSONObject, so an array of numbers or strings throws
     * ClassCastException. A null classMap selects the two-argument transfer. Input that is neither
     * a JSONArray nor a JSONObject gives an empty list. Elements are mapped one at a time, so one
     * element that fails aborts the whole list.
     */
    @SuppressWarnings("unchecked")
    public static <D> List<D> list(Object json, Class<D> clazz, Map<String, Class<?>> classMap) throws Exception {

        List<D> list = new ArrayList<D>();

        if (json instanceof JSONArray) {
            int size = ((JSONArray) json).size();

            for (int i = 0; i < size; i++) {
                if (classMap != null) {
                    list.add(transfer((JSONObject) ((JSONArray) json).get(i), clazz, classMap));
                } else {
                    list.add(transfer((JSONObject) ((JSONArray) json).get(i), clazz));
                }
            }

        } else if (json instanceof JSONObject) {
            if (classMap != null) {
                list.add(transfer((JSONObject) (json), clazz, classMap));
            } else {
                list.add(transfer((JSONObject) (json), clazz));
            }
        }

        return list;
    }

    /**
     * JSONEx must be a BaseDB, since serialize accepts only that type. The class check and the
     * path to the bean mirror the JSONDB overload.
     */
    public static <D> D transfer(JSONEx mdvJSONObject, Class<D> clazz) throws Exception {

        if (mdvJSONObject == null) {
            return null;
        }

        if (clazz.equals(JSONEx.class)) {
            return (D) mdvJSONObject;
        }

        return transfer(serialize(mdvJSONObject), clazz);
    }

    public static <D> D transfer(JSONEx mdvJSONObject, Class<D> clazz, Map<String, Class<?>> classMap)
            throws Exception {

        if (mdvJSONObject == null) {
            return null;
        }

        if (clazz.equals(JSONEx.class)) {
            return (D) mdvJSONObject;
        }

        return transfer(serialize(mdvJSONObject), clazz, classMap);
    }

    /**
     * Serves as json-lib's Java property filter during toBean. A true result makes json-lib skip
     * the property, so true means the filter has already set the value itself; false leaves the
     * property to json-lib's normal handling.
     */
    static private class NamedPropertyFilter implements PropertyFilter {
        @Override
        public boolean apply(Object source, String name, Object value) {

            // _id and null values are never intercepted; uuidCleaner has already removed a
            // top-level _id before toBean runs.
            if ("_id".equals(name) || value == null) {
                return false;
            }

            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;

                // An extended-JSON id such as {"$oid": "..."} is passed through CommonUtil.getId
                // and the result is copied onto the bean by BeanUtils. If the copy fails, the
                // catch falls through to false and json-lib tries the property itself.
                if (json.containsKey("$oid")) {
                    try {
                        org.apache.commons.beanutils.BeanUtils.copyProperty(source, name,
                                CommonUtil.getId((json.getString("$oid"))));
                        return true;
                    } catch (Throwable e) {

                    }
                }
            } else if (value instanceof Decimal128) {
                // Decimal128 is stored as a BigDecimal. bigDecimalValue throws for NaN and
                // infinity, which also ends in false.
                try {
                    org.apache.commons.beanutils.BeanUtils.copyProperty(source, name,
                            ((Decimal128) value).bigDecimalValue());
                    return true;
                } catch (Throwable e) {

                }
            } else if (value instanceof BigDecimal) {
                try {
                    // BeanUtils converts the BigDecimal to the property's type while copying.
                    org.apache.commons.beanutils.BeanUtils.copyProperty(source, name, (BigDecimal) value);
                    return true;
                } catch (Throwable e) {

                }
            }

            return false;
        }
    }

    /**
     * uuidCleaner changes the caller's JSONObject in place, so its top-level _id is gone after
     * this call. The Gson error is printed to standard output and json-lib's error is dropped.
     * Only a Jackson failure reaches the caller, as an Exception whose message is the JSON text.
     */
    @SuppressWarnings("unchecked")
    public static <D> D transfer(JSONObject json, Class<D> clazz) throws Exception {

        uuidCleaner(json);

        try {
            return gsonTransfer(json.toString(), clazz);
        } catch (Throwable e1) {
            System.out.println(e1);
            try {
                JsonConfig jsonConfig = new JsonConfig();

                // The root class tells toBean which type to build; transient fields are left
                // unset.
                jsonConfig.setRootClass(clazz);

                jsonConfig.setIgnoreTransientFields(true);
                jsonConfig.setJavaPropertyFilter(new NamedPropertyFilter());

                return (D) JSONObject.toBean(json, jsonConfig);
            } catch (Throwable e2) {
                return jacksonTransfer(json.toString(), clazz);
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <D> D transfer(JSONObject json, Class<D> clazz, Map<String, Class<?>> classMap) throws Exception {

        uuidCleaner(json);

        try {
            // Gson is still tried first and knows nothing of classMap, so the map matters only
            // when Gson throws.
            return gsonTransfer(json.toString(), clazz);
        } catch (Throwable e1) {
            System.out.println(e1);

            try {
                JsonConfig jsonConfig = new JsonConfig();

                jsonConfig.setRootClass(clazz);
                // classMap gives the class to build for nested properties, keyed by property name.
                jsonConfig.setClassMap(classMap);

                jsonConfig.setIgnoreTransientFields(true);

                // Collection properties are built as JSONArray, which is itself a List.
                jsonConfig.setCollectionType(JSONArray.class);

                // the filter sets ObjectId and decimal values on the bean itself
                jsonConfig.setJavaPropertyFilter(new NamedPropertyFilter());

                return (D) JSONObject.toBean(json, jsonConfig);
            } catch (Throwable e2) {
                return jacksonTransfer(json.toString(), clazz);
            }
        }
    }

    /**
     * Moves a top-level _id to uuid as its toString text, unless uuid is already set, in which
     * case _id is simply dropped. For {"_id": 7, "name": "a"} the result is {"name": "a", "uuid":
     * "7"}. Nested _id keys are not touched.
     */
    private static void uuidCleaner(JSONObject json) {
        if (json.containsKey("_id")) {
            Object oid = json.remove("_id");
            if (oid != null && !json.containsKey("uuid")) {
                json.put("uuid", oid.toString());
            }
        }
    }

    private static JSONObject nullValueCleaner(JSONObject json) {

        // Keys are collected first and removed in a second loop, because removing them inside the
        // first loop would change the key set while it is being iterated.
        List<Object> removeKeys = new ArrayList<Object>();

        for (Object key : json.keySet()) {
            Object value = json.get(key);

            if (value != null && !(value instanceof JSONNull)) {
                continue;
            }

            removeKeys.add(key);
        }

        for (Object key : removeKeys) {
            json.remove(key);
        }

        return json;
    }

    /**
     * Applies the same _id-to-uuid rule as uuidCleaner, but on the BasicDBObject built from the
     * input, so the caller's object keeps its _id. The result is a json-lib JSONObject ready for
     * transfer(JSONObject, Class).
     */
    public static JSONObject serialize(BaseDB mdvJSONObject) {

        BasicDBObject copy = new BasicDBObject(mdvJSONObject);
        if (copy.containsKey("_id")) {
            Object oid = copy.remove("_id");
            if (oid != null && !copy.containsKey("uuid")) {
                copy.put("uuid", oid.toString());
            }
        }

        return JSONObject.fromObject(copy);
    }

    /**
     * Same _id handling as serialize. The copy is then written out by the MongoDB driver's
     * toString and read back by Jackson.
     */
    public static <D> D jacksonTransfer(BaseDB mdvJSONObject, Class<D> clazz) throws Exception {

        BasicDBObject copy = new BasicDBObject(mdvJSONObject);
        if (copy.containsKey("_id")) {
            Object oid = copy.remove("_id");
            if (oid != null && !copy.containsKey("uuid")) {
                copy.put("uuid", oid.toString());
            }
        }

        return jacksonTransfer(copy.toString(), clazz);
    }

    public static <D> D jacksonTransfer(String data, Class<D> clazz) throws Exception {
        try {

            ObjectMapper mapper = new ObjectMapper();

            SimpleModule module = new SimpleModule();
            module.addDeserializer(ObjectId.class, new ObjectIdDerializable(ObjectId.class));
            module.addDeserializer(Decimal128.class, new Decimal128Derializable(Decimal128.class));
            mapper.registerModule(module);

            // These four settings make Jackson skip unknown or ignored JSON properties and accept
            // missing or null creator arguments.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false);
            mapper.configure(DeserializationFeature.FAIL_ON_NULL_CREATOR_PROPERTIES, false);

            return mapper.readValue(data, clazz);
        } catch (Throwable e2) {
            // Any failure, including one while setting up the mapper, is rethrown with the whole
            // input text as its message and the original error as its cause.
            throw new Exception(data, e2);
        }
    }

    /**
     * It has no error handling of its own; the transfer methods rely on its exceptions to move on
     * to json-lib.
     */
    public static <D> D gsonTransfer(String data, Class<D> clazz) throws Exception {
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(ObjectId.class, new ObjectIdTypeAdapter());
        gson.registerTypeAdapter(Decimal128.class, new Decimal128TypeAdapter());
        return gson.create().fromJson(data.toString(), clazz);
    }

    /**
     * A missing alias or a null mcJSON gives a new empty list, so callers can loop without a null
     * check; an alias stored with a null value still returns null. The cast is unchecked: a value
     * that is not a List fails here, but wrong element types surface only when the elements are
     * read.
     */
    public static List<Document> getJoinValues(JSONDB mcJSON, String aliasName) {

        if (mcJSON != null && mcJSON.containsKey(aliasName)) {
            return (List<Document>) mcJSON.get(aliasName);
        }

        return new ArrayList<Document>();
    }
}
