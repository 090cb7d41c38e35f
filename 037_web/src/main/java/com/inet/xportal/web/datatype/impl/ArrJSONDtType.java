/*
 * Holds a json-lib JSONArray, reported as DtTypeBuilder.ARRAY_JSONDB. setValue takes a JSONArray
 * directly and turns any other input into one from its text form.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ResourceUtil;

import net.sf.json.JSONArray;

public class ArrJSONDtType implements DtType<JSONArray> {

    private JSONArray jsonVal = null;

    public ArrJSONDtType() {
    }

    /**
     * Null input leaves the previous array in place. A JSONArray is stored by reference. Anything
     * else is passed through its toString to ResourceUtil.getJsonAsArray, so the input's text form
     * decides the result.
     */
    public void setValue(Object o) throws WebOSBOException {
        if (o != null) {
            if (o instanceof JSONArray) {
                this.jsonVal = (JSONArray) o;
            } else {
                jsonVal = ResourceUtil.getJsonAsArray(o.toString());
            }
        }
    }

    public JSONArray getValue() {
        return jsonVal;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_JSONDB;
    }

    public JSONArray getSampleValue() {
        return new JSONArray();
    }

    public Class<JSONArray> classType() {
        return JSONArray.class;
    }

}
