/*
 * Holds a Byte array built from whatever setValue receives; DtTypeBuilder registers it for Byte[]
 * and byte[] and maps ARRAY_BYTE to it. setValue replaces the stored array according to the
 * runtime type of its input, and getValue returns that array.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

/**
 * Class ArrByteDtType implements an array of Byte Type.
 */
public class ArrByteDtType implements DtType<Byte[]> {
    private Byte[] bvalue = null;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        // Null leaves the previous array in place.
        if (obj != null) {
            // Tested before isArray so a Byte[] is kept as the same object, not copied.
            if (obj instanceof Byte[]) {
                bvalue = (Byte[]) obj;
            } else if (obj instanceof Byte) {
                bvalue = new Byte[] { (Byte) obj };
            } else if (obj.getClass().isArray()) {
                int len = Array.getLength(obj);
                bvalue = new Byte[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    bvalue[i] = XParamUtils.getByte(o);
                }
            } else {
                bvalue = new Byte[] { XParamUtils.getByte(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Byte[] getValue() {
        return bvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_BYTE;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Byte[] getSampleValue() {
        return new Byte[] { 0 };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Byte[]> classType() {
        return Byte[].class;
    }

}
