/*
 * Holds an Integer produced from loosely typed input by XParamUtils.getInteger, reported as
 * DtTypeBuilder.INT.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class IntDtType implements DtType<Integer> {

    private Integer ivalue = null;

    public IntDtType() {
    }

    /**
     * Each call overwrites the stored integer with the conversion result, so a null input does not
     * keep the previous value.
     */
    public void setValue(Object value) throws WebOSBOException {
        ivalue = XParamUtils.getInteger(value);
    }

    public Integer getValue() {
        return ivalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.INT;
    }

    public Integer getSampleValue() {
        return 21;
    }

    public Class<Integer> classType() {
        return Integer.class;
    }
}
