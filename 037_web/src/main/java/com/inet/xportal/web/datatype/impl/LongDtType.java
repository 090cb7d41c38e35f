/*
 * Holds a Long produced from loosely typed input by XParamUtils.getLong, reported as
 * DtTypeBuilder.LONG, with zero as its sample.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class LongDtType implements DtType<Long> {

    private Long lvalue = null;

    public LongDtType() {
    }

    /**
     * Each call replaces the stored value with the conversion result, so a null input does not
     * keep the previous long.
     */
    public void setValue(Object value) throws WebOSBOException {
        lvalue = XParamUtils.getLong(value);
    }

    public Long getValue() {
        return lvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.LONG;
    }

    public Long getSampleValue() {
        return 0l;
    }

    public Class<Long> classType() {
        return Long.class;
    }

}
