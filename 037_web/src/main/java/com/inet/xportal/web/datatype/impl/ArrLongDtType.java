/*
 * Holds a Long array built from loosely typed input, reported as DtTypeBuilder.ARRAY_LONG.
 * setValue checks the value's runtime shape in a fixed order before converting.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

public class ArrLongDtType implements DtType<Long[]> {

    private Long[] lvalue = null;

    public ArrLongDtType() {
    }

    /**
     * Null input leaves the previous array in place. A Long[] is stored by reference, and a single
     * Long becomes a one-element array.
     */
    public void setValue(Object value) throws WebOSBOException {
        if (value != null) {
            if (value instanceof Long[]) {
                lvalue = (Long[]) value;
            } else if (value instanceof Long) {
                lvalue = new Long[]{(Long) value};
            } else if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                lvalue = new Long[length];
                for (int i = 0; i < length; i++) {
                    lvalue[i] = XParamUtils.getLong(Array.get(value, i));
                }
            } else {
                // A non-array scalar, such as a String, is converted once and wrapped as a
                // one-element array.
                lvalue = new Long[]{XParamUtils.getLong(value)};
            }
        }
    }

    public Long[] getValue() {
        return lvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_LONG;
    }

    public Long[] getSampleValue() {
        return new Long[]{Long.valueOf(21)};
    }

    public Class<Long[]> classType() {
        return Long[].class;
    }

}
