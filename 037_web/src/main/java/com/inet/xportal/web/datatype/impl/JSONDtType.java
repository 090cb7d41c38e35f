/*
 * Holds a json-lib JSONObject, reported as DtTypeBuilder.JSONDB. setValue stores a JSONObject as
 * given and converts any other input, with an empty object as the sample.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

import net.sf.json.JSONObject;

public class JSONDtType implements DtType<JSONObject> {

    private JSONObject jsonVal = null;

    public JSONDtType() {
    }

    /**
     * Null input leaves the previous object in place, and a JSONObject is stored by reference.
     * Anything else, such as a JSON string, a Map or a bean, is converted by json-lib's
     * JSONObject.fromObject.
     */
    public void setValue(Object o) throws WebOSBOException {
        if (o != null) {
            if (o instanceof JSONObject) {
                this.jsonVal = (JSONObject) o;
            } else {
                jsonVal = JSONObject.fromObject(o);
            }
        }
    }

    public JSONObject getValue() {
        return jsonVal;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.JSONDB;
    }

    public JSONObject getSampleValue() {
        return new JSONObject();
    }

    public Class<JSONObject> classType() {
        return JSONObject.class;
    }

}
