/*
 * Holds a BigInteger produced from loosely typed input by XParamUtils.getInt64, reported as
 * DtTypeBuilder.INT64, with a BigInteger built from a long as its sample.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.math.BigInteger;

public class Int64DtType implements DtType<BigInteger> {

    private BigInteger ivalue = null;

    public Int64DtType() {
    }

    /**
     * Every call, null input included, replaces the stored value with what XParamUtils.getInt64
     * returns.
     */
    public void setValue(Object value) throws WebOSBOException {
        ivalue = XParamUtils.getInt64(value);
    }

    public BigInteger getValue() {
        return ivalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.INT64;
    }

    public BigInteger getSampleValue() {
        return BigInteger.valueOf(21);
    }

    public Class<BigInteger> classType() {
        return BigInteger.class;
    }

}
