/*
 * Static helpers for identifiers and values in BSON documents and JSONDB objects. The ObjectId
 * helpers check a string before building from it and give null for bad input. The id and uuid
 * readers read the "_id" and "uuid" keys and fall back to an empty string, and getUUID(Object)
 * tries uuid first and then _id. The other helpers parse text into primitives or ints with a
 * fallback and pick between a value and a default.
 */
package com.inet.xportal.xdb.util;

import com.google.gson.internal.Primitives;
import com.inet.base.util.StringUtils;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

public class CommonUtil {

    /**
     * Writes each 64-bit integer as a bare JSON number built from its decimal string.
     */
    private static final JsonWriterSettings jsonConverter = JsonWriterSettings.builder()
            .int64Converter(((value, writer) -> writer.writeNumber(value.toString())))
            .build();

    public static JsonWriterSettings jsonSetting(){
        return jsonConverter;
    }

    public static int greaterThanDefault(int val, int defaultVal){
        // Keeps val only when it is positive and at least defaultVal; e.g. (5, 10) gives 10, (20,
        // 10) gives 20, and (0, -1) gives -1.
        return val > 0 && val >= defaultVal ? val : defaultVal;
    }

    public static boolean primitive(Class<?> clazz){
        return String.class.equals(clazz) || Primitives.isPrimitive(clazz) || Primitives.isWrapperType(clazz);
    }

    public static Object string2Primitive(Class<?> clazz, String value) {
        try {
            PropertyEditor editor = PropertyEditorManager.findEditor(clazz);
            // Any failure is caught and yields null, including unparsable text and a null editor
            // when none exists for clazz.
            editor.setAsText(value);
            return editor.getValue();
        } catch (Throwable t){
            return null;
        }
    }

    public static int getInteger(String value, int defaule){
        try {
            return Integer.parseInt(value);
        } catch (Exception e){
            return defaule;
        }
    }

    public static boolean isObjectId(String id){
        if (!StringUtils.hasLength(id)) return false;
        try {
            return ObjectId.isValid(id);
        } catch (Throwable t){
            return false;
        }
    }

    public static ObjectId getId(String id){
        return isObjectId(id) ? new ObjectId(id) : null;
    }

    public static List<ObjectId> objectIdBuilder(List<String> ids){
        // Null or empty input gives null, not an empty list; invalid ids become null entries, so
        // the result keeps the input's size and order.
        if (ids == null || ids.size() <= 0) return null;
        List<ObjectId> objectIds = new ArrayList<>();
        for (String id : ids)
            objectIds.add(getId(id));
        return objectIds;
    }

    public static String getId(Document doc){
        if (doc != null && doc.containsKey("_id")){
            Object data = doc.get("_id");
            return data == null ? "" : data.toString();
        }
        return "";
    }

    public static String getId(JSONDB db){
        if (db != null && db.containsKey("_id")){
            Object data = db.get("_id");
            return data == null ? "" : data.toString();
        }
        return "";
    }

    public static String updateUUID(BaseDB db, Document document){
        if (document != null && document.containsKey("_id")){
            Object data = document.get("_id");
            if (data != null){
                // Only an ObjectId id is returned as text; any other non-null id is passed to
                // db.setUuid unconverted, and the method then returns an empty string.
                if (data instanceof ObjectId){
                    db.setUuid(data.toString());
                    return data.toString();
                }
                db.setUuid(data);
            }
            return "";
        }
        return "";
    }

    public static String getUUID(Document doc){
        return doc != null && doc.containsKey("uuid") ? doc.getString("uuid") : "";
    }

    public static String getUUID(JSONDB db){
        return db != null && db.containsKey("uuid") ? db.getString("uuid") : "";
    }

    public static String getUUID(Object data) {
        if (data == null) return "";
        String uuid = "";
        if (data instanceof Document){
            uuid = getUUID((Document) data);
            // An empty or missing uuid falls back to the _id text; objects other than Document or
            // JSONDB give an empty string.
            if (!StringUtils.hasLength(uuid)) uuid = getId((Document) data);
        } else if (data instanceof JSONDB){
            uuid = getUUID((JSONDB) data);
            if (!StringUtils.hasLength(uuid)) uuid = getId((JSONDB) data);
        }
        return uuid;
    }
}
