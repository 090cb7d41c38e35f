/*
 * Holds a BigInteger array built from whatever setValue receives; DtTypeBuilder maps both
 * BigInteger[] and ARRAY_INT64 to it. setValue returns early on null and otherwise replaces the
 * stored array by input type, and getValue returns that array as is.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;
import java.math.BigInteger;

/**
 * Class ArrInt64DtType implements an array of BigInteger Type.
 */
public class ArrInt64DtType implements DtType<BigInteger[]> {
    private BigInteger[] ivalue = null;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        // Early return keeps any earlier array in place.
        if (obj == null) {
            return;
        }
        if (obj instanceof BigInteger[]) {
            // The caller's array is stored, not copied.
            ivalue = (BigInteger[]) obj;
        } else if (obj instanceof BigInteger) {
            ivalue = new BigInteger[] { (BigInteger) obj };
        } else if (obj.getClass().isArray()) {
            int len = Array.getLength(obj);
            ivalue = new BigInteger[len];
            for (int i = 0; i < len; i++) {
                Object o = Array.get(obj, i);
                ivalue[i] = XParamUtils.getInt64(o);
            }
        } else {
            // Non-array input yields exactly one element.
            ivalue = new BigInteger[] { XParamUtils.getInt64(obj) };
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public BigInteger[] getValue() {
        return ivalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_INT64;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public BigInteger[] getSampleValue() {
        // Fresh array holding 21 on each call.
        return new BigInteger[] { BigInteger.valueOf(21) };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<BigInteger[]> classType() {
        return BigInteger[].class;
    }

}
