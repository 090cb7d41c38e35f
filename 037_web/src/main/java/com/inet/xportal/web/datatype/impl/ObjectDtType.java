/*
 * Holds any value exactly as given, with no conversion, reported as DtTypeBuilder.OBJECT.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

public class ObjectDtType implements DtType<Object> {

    private Object objVal = null;

    public ObjectDtType() {
    }

    /**
     * Stores the reference itself, null included, so a null call clears the previous value. The
     * array holders keep the old value on null instead.
     */
    public void setValue(Object objVal) throws WebOSBOException {
        this.objVal = objVal;
    }

    public Object getValue() {
        return objVal;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.OBJECT;
    }

    public Object getSampleValue() {
        return new Object();
    }

    public Class<Object> classType() {
        return Object.class;
    }

}
