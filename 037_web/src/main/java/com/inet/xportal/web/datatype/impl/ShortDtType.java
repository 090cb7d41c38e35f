/*
 * Holds a Short produced from loosely typed input by XParamUtils.getShort, reported as
 * DtTypeBuilder.SHORT.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class ShortDtType implements DtType<Short> {

    private Short svalue = null;

    public ShortDtType() {
    }

    /**
     * Each call overwrites the stored value with the conversion result, null input included, so
     * the previous short is not kept.
     */
    public void setValue(Object value) throws WebOSBOException {
        svalue = XParamUtils.getShort(value);
    }

    public Short getValue() {
        return svalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.SHORT;
    }

    public Short getSampleValue() {
        return (short) 21;
    }

    public Class<Short> classType() {
        return Short.class;
    }

}
