/*
 * Holds a BigDecimal produced from loosely typed input by XParamUtils.getDecimal, reported as
 * DtTypeBuilder.DECIMAL.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.math.BigDecimal;

public class DecimalDtType implements DtType<BigDecimal> {

    private BigDecimal bvalue = null;

    public DecimalDtType() {
    }

    /**
     * Every call replaces the stored number with the conversion result, null input included,
     * unlike the array holders, which keep the old value on null.
     */
    public void setValue(Object value) throws WebOSBOException {
        bvalue = XParamUtils.getDecimal(value);
    }

    public BigDecimal getValue() {
        return bvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.DECIMAL;
    }

    public BigDecimal getSampleValue() {
        return new BigDecimal(21);
    }

    public Class<BigDecimal> classType() {
        return BigDecimal.class;
    }

}
