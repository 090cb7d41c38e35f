/*
 * Holds a Float produced from loosely typed input by XParamUtils.getFloat, reported as
 * DtTypeBuilder.FLOAT.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class FloatDtType implements DtType<Float> {

    private Float fvalue = null;

    public FloatDtType() {
    }

    /**
     * Each call replaces the stored value with the conversion result, so a null input does not
     * keep the previous float.
     */
    public void setValue(Object value) throws WebOSBOException {
        fvalue = XParamUtils.getFloat(value);
    }

    public Float getValue() {
        return fvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.FLOAT;
    }

    public Float getSampleValue() {
        return 21f;
    }

    public Class<Float> classType() {
        return Float.class;
    }

}
