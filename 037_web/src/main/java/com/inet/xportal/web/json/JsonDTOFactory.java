/*
 * Assembles a Jackson ObjectNode. The node starts as a copy of an optional seed object, and each
 * eval serializes a source object to JSON, reads a value from it with a JsonPath expression, and
 * writes that value at a destination path. Missing objects and arrays along that path are created.
 * Destination paths use JsonPath-like dot and bracket syntax translated to JSON Pointer, and the
 * last key may carry a rename list in parentheses. Instances come from the builder, the result is
 * read with getNode, and one shared ObjectMapper does every conversion.
 */
package com.inet.xportal.web.json;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BigIntegerNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.FloatNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.inet.xportal.xdb.convertor.ObjectIdDerializable;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;

/**
 * Builds a JSON object by copying values selected with JsonPath expressions
 * from source objects into destination paths.
 */
public class JsonDTOFactory {
    
    /**
     * Shared by all instances; besides ObjectId support it ignores unknown properties, so
     * getNode(Class) tolerates extra fields.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Configuration config;
    
    static {
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(ObjectId.class, new ObjectIdDerializable(ObjectId.class));
        mapper.registerModule(simpleModule);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Jayway configiration
        config = Configuration.defaultConfiguration();
    }
    /**
     * Parsed documents keyed by canonical class name, so two source objects of the same class
     * share one slot and the later one replaces the earlier.
     */
    private final Map<String, DocumentContext> contexts = new HashMap<>();
    private final ObjectNode dest;
    private final String defKey;
    
    private JsonDTOFactory(Object src) throws JsonProcessingException {
        if (src != null) {
            // The seed must serialize to a JSON object, since the tree is cast to ObjectNode.
            this.dest = (ObjectNode) (mapper.valueToTree(src));
            defKey = ctxKey(src);
            contexts.put(defKey, JsonPath.using(config).parse(mapper.writer().writeValueAsString(src)));
        } else {
            this.dest = mapper.createObjectNode();
            defKey = null;
        }
    }

    /**
     * Context key by class name!
     *
     * @param obj is object for store into contexts
     * @return
     */
    private String ctxKey(Object obj) {
        return obj.getClass().getCanonicalName();
    }

    /**
     * Evaluate from other source object
     *
     * @param src for extraction data
     * @param srcPath from src root point
     * @param destPath destination path
     * @return this instance
     * @throws com.fasterxml.jackson.core.JsonProcessingException is exception
     */
    public JsonDTOFactory eval(@NonNull Object src, @NonNull String srcPath, @NonNull String destPath) throws JsonProcessingException {
        String key = ctxKey(src);
        // Each call parses the given object and replaces the cached document of its class, so
        // values are read from this object's own data.
        contexts.put(key, JsonPath.using(config).parse(mapper.writer().writeValueAsString(src)));
        return eval(contexts.get(key), srcPath, destPath);
    }
    
    /**
     * Evaluate from other source object into the same path
     *
     * @param src for extraction data
     * @param srcPath from src root point
     * @return this instance
     * @throws com.fasterxml.jackson.core.JsonProcessingException is exception
     */
    public JsonDTOFactory eval(@NonNull Object src, @NonNull String srcPath) throws JsonProcessingException {
        return eval(src, srcPath, srcPath);
    }
    
    private JsonDTOFactory eval(@NonNull DocumentContext ctx, @NonNull String srcPath, @NonNull String destPath) throws JsonProcessingException {
        // JsonPath returns a single value for a definite path and a list for a path with wildcards
        // or filters.
        return put(ctx.read(JsonPath.compile(srcPath)), destPath);
    }
    
    /**
     * Put the data into result object
     *
     * @param src for extraction data
     * @param destPath from root point
     * @return this instance
     * @throws com.fasterxml.jackson.core.JsonProcessingException is exception
     */
    public JsonDTOFactory put(Object src, @NonNull String destPath) throws JsonProcessingException {
        // A null value writes nothing, so the destination keeps whatever it held before.
        if (src != null) {
            // Common scalars map straight to their own node types.
            if (src instanceof String) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new TextNode(src.toString()));
            } else if (src instanceof Integer) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new IntNode((Integer) src));
            } else if (src instanceof Float) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new FloatNode((Float) src));
            } else if (src instanceof Double) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new DoubleNode((Double) src));
            } else if (src instanceof Long) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new LongNode((Long) src));
            } else if (src instanceof BigInteger) {
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), new BigIntegerNode((BigInteger) src));
            } else if (src instanceof Boolean) {
                if ((Boolean) src) {
                    elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), BooleanNode.TRUE);
                } else {
                    elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), BooleanNode.FALSE);
                }
            } else {
                // Anything else, such as a list from a wildcard path or a map, goes through the
                // mapper into an array or object node.
                elementBuilder(dest, JsonPointer.compile(jacksonPath(destPath)), mapper.convertValue(src, JsonNode.class));
            }
        }
        return this;
    }
    
    public ObjectNode getNode() {
        return dest;
    }
    
    public <T> T getNode(Class<T> clazz) throws Exception {
        // Round-trips through JSON text, so the target class gets Jackson's usual binding.
        return mapper.readValue(dest.toString(), clazz);
    }

    /**
     * $.a.b[0].c to /a/b/0/c
     *
     * @param jayway
     * @return
     */
    private static String jacksonPath(String jayway) {
        // The steps for "$.a.b[0].c" are: "$.a.b/0].c", then "$.a.b/0/c", then "$" is dropped to
        // give ".a.b/0/c", and the dots become "/a/b/0/c". Keys that contain dots or brackets
        // cannot be expressed.
        return jayway.replace("[", "/").replace("].", "/").replace("]", "").replace("$", "").replace(".", "/");
    }
    
    private static void elementBuilder(ObjectNode dest, JsonPointer pointer, JsonNode src) {
        // Works backwards from the leaf. The parent is looked up, and if it is missing or null a
        // container is made and attached by recursing on the parent's own pointer, which builds
        // every missing ancestor first.
        JsonPointer parent = pointer.head();
        JsonNode current = dest.at(parent);
        // The last segment is rendered as "/key" and its slash is removed, giving for example "0"
        // or "items(id::key)".
        String currentKey = pointer.last().toString().substring(1).trim();
        if (current.isMissingNode() || current.isNull()) {
            // A numeric key calls for an array and any other key for an object, so "/a/b/0/c" on
            // an empty node gives {"a":{"b":[{"c":v}]}}. The new container is attached before it
            // is filled, and because nodes are shared references, later writes into it appear in
            // dest.
            current = StringUtils.isNumeric(currentKey) ? mapper.createArrayNode() : mapper.createObjectNode();
            elementBuilder(dest, parent, current);
        }
        // A parent that is a scalar matches neither branch, so nothing is written.
        if (current.isArray()) {
            ArrayNode currentArray = (ArrayNode) current;
            // Under an array the key must be numeric; otherwise Integer.valueOf throws
            // NumberFormatException.
            int ix = Integer.valueOf(currentKey);
            int s = currentArray.size();
            // Pads with nulls up to the index. For example, index 3 on a one-element array adds
            // three nulls, and the last is then replaced by the value.
            while (s <= ix) {
                currentArray.addNull();
                s++;
            }
            currentArray.set(ix, src);
        } else if (current.isObject()) {
            // Renames apply only under objects; a key under an array is treated as an index.
            currentKey = construction(currentKey, src);
            ((ObjectNode) current).set(currentKey, src);
        }
    }

    /**
     * Parses "name(a::b,c::d)": it returns "name" and renames field a to b and field c to d in the
     * value, or in each element when the value is an array. Each entry needs a "::", otherwise
     * reading the second part of the split fails with an index error.
     */
    private static String construction(String key, JsonNode current) {
        int s = key.indexOf("(");
        int e = key.indexOf(")");
        if (s >= 0 && e > s) {
            String cons = key.substring(s + 1, e);
            key = key.substring(0, s);
            // Processsing cons...
            String[] cons_arr = cons.split(",");
            for (String cont_str : cons_arr) {
                String[] subcons_arr = cont_str.split("::");
                if (current.isArray()) {
                    for (JsonNode node : (ArrayNode) current) {
                        rename(node, subcons_arr[0], subcons_arr[1]);
                    }
                } else if (current.isObject()) {
                    rename(current, subcons_arr[0], subcons_arr[1]);
                }
            }
        }
        return key;
    }

    /**
     * Copies the field and then removes it, so the renamed field moves to the end and overwrites
     * any existing field with the new name; absent fields are left alone.
     */
    private static void rename(JsonNode current, String src_st, String dest_st) {
        if (current.has(src_st)) {
            ((ObjectNode) current).set(dest_st, current.get(src_st));
            ((ObjectNode) current).remove(src_st);
        }
    }
    
    public static JsonDTOFactoryBuilder builder() {
        return new JsonDTOFactoryBuilder();
    }
    
    /**
     * src stays null unless it is set, and then build starts from an empty object.
     */
    public static class JsonDTOFactoryBuilder {
        
        private Object src;
        
        JsonDTOFactoryBuilder() {
        }
        
        public JsonDTOFactoryBuilder src(Object src) {
            this.src = src;
            return this;
        }
        
        public JsonDTOFactory build() throws JsonProcessingException {
            return new JsonDTOFactory(src);
        }
        
        @Override
        public String toString() {
            return "JsonDTOFactory.JsonDTOFactoryBuilder(src=" + this.src + ')';
        }
    }
    
}
