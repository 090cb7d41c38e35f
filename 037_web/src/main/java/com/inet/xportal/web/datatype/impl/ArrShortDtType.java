/*
 * Holds a Short array built from loosely typed input, reported as DtTypeBuilder.ARRAY_SHORT.
 * setValue chooses a conversion path by the value's runtime type.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

public class ArrShortDtType implements DtType<Short[]> {

    private Short[] svalue = null;

    public ArrShortDtType() {
    }

    /**
     * Null input leaves the previous array in place. A Short[] is kept by reference, and a single
     * Short becomes a one-element array.
     */
    public void setValue(Object value) throws WebOSBOException {
        if (value != null) {
            if (value instanceof Short[]) {
                svalue = (Short[]) value;
            } else if (value instanceof Short) {
                svalue = new Short[]{(Short) value};
            } else if (value.getClass().isArray()) {
                int length = Array.getLength(value);
                svalue = new Short[length];
                for (int i = 0; i < length; i++) {
                    svalue[i] = XParamUtils.getShort(Array.get(value, i));
                }
            } else {
                // A scalar that is not a Short, such as a String, is converted once and wrapped as
                // a one-element array.
                svalue = new Short[]{XParamUtils.getShort(value)};
            }
        }
    }

    public Short[] getValue() {
        return svalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_SHORT;
    }

    public Short[] getSampleValue() {
        return new Short[]{21};
    }

    public Class<Short[]> classType() {
        return Short[].class;
    }

}
