/*
 * Holds a Double produced from loosely typed input by XParamUtils.getDouble, reported as
 * DtTypeBuilder.DOUBLE.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class DoubleDtType implements DtType<Double> {

    private Double dvalue = null;

    public DoubleDtType() {
    }

    /**
     * Each call overwrites the stored value with whatever the conversion returns, so a null input
     * does not keep the previous double.
     */
    public void setValue(Object value) throws WebOSBOException {
        dvalue = XParamUtils.getDouble(value);
    }

    public Double getValue() {
        return dvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.DOUBLE;
    }

    public Double getSampleValue() {
        return 21d;
    }

    public Class<Double> classType() {
        return Double.class;
    }

}
