/*
 * Holds a Byte produced from loosely typed input by XParamUtils.getByte, reported as
 * DtTypeBuilder.BYTE, with zero as its sample.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class ByteDtType implements DtType<Byte> {

    private Byte bvalue = null;

    public ByteDtType() {
    }

    /**
     * Each call overwrites the stored byte with the conversion result, so a null input replaces
     * rather than keeps the previous value.
     */
    public void setValue(Object value) throws WebOSBOException {
        bvalue = XParamUtils.getByte(value);
    }

    public Byte getValue() {
        return bvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.BYTE;
    }

    public Byte getSampleValue() {
        return 0x00;
    }

    public Class<Byte> classType() {
        return Byte.class;
    }

}
