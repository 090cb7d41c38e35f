/*
 * Holds a Boolean array built from whatever setValue receives; DtTypeBuilder registers it for
 * Boolean[] and boolean[] and maps ARRAY_BOOLEAN to it. setValue chooses a branch by runtime type
 * and replaces the stored array, which getValue returns as is.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

/**
 * Class ArrBooleanDtType implements an array of Boolean Type.
 */
public class ArrBooleanDtType implements DtType<Boolean[]> {

    private Boolean[] bvalue;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        // Null leaves the previous array in place.
        if (obj != null) {
            // Keeps the caller's array itself, not a copy.
            if (obj instanceof Boolean[]) {
                bvalue = (Boolean[]) obj;
            } else if (obj instanceof Boolean) {
                bvalue = new Boolean[] { (Boolean) obj };
            } else if (obj instanceof String[]) {
                String[] values = (String[]) obj;
                bvalue = new Boolean[values.length];
                for (int i = 0; i < values.length; i++) {
                    bvalue[i] = XParamUtils.getBoolean(values[i]);
                }
            } else {
                // Anything else, including arrays of other types, is converted whole into a
                // one-element array.
                bvalue = new Boolean[] { XParamUtils.getBoolean(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Boolean[] getValue() {
        return bvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_BOOLEAN;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Boolean[] getSampleValue() {
        // A new array on each call.
        return new Boolean[] { true };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Boolean[]> classType() {
        return Boolean[].class;
    }
}
