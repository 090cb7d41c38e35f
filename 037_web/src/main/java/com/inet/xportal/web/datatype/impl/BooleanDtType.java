/*
 * Holds a Boolean produced from loosely typed input by XParamUtils.getBoolean, reported as
 * DtTypeBuilder.BOOLEAN, with true as its sample.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class BooleanDtType implements DtType<Boolean> {

    private Boolean bvalue = null;

    public BooleanDtType() {
    }

    /**
     * Unlike the array holders, every call replaces the stored value, including a null input, with
     * whatever the conversion returns.
     */
    public void setValue(Object value) throws WebOSBOException {
        bvalue = XParamUtils.getBoolean(value);
    }

    public Boolean getValue() {
        return bvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.BOOLEAN;
    }

    public Boolean getSampleValue() {
        return true;
    }

    public Class<Boolean> classType() {
        return Boolean.class;
    }

}
