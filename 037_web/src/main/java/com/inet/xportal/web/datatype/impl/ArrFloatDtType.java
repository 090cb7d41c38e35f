/*
 * Holds a Float array built from whatever setValue receives; DtTypeBuilder registers it for
 * Float[] and float[] and maps ARRAY_FLOAT to it. setValue replaces the stored array according to
 * its input's runtime type, and getValue returns it unchanged.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

/**
 * Class ArrFloatDtType implements an array of Float Type.
 */
public class ArrFloatDtType implements DtType<Float[]> {

    /**
     * Null until a non-null value arrives.
     */
    private Float[] fvalue = null;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        if (obj != null) {
            // Order matters: Float[] and Float are matched before the generic array branch, so
            // they are stored or wrapped without conversion.
            if (obj instanceof Float[]) {
                fvalue = (Float[]) obj;
            } else if (obj instanceof Float) {
                fvalue = new Float[] { (Float) obj };
            } else if (obj.getClass().isArray()) {
                // Length is taken by reflection so primitive float[] and object arrays alike are
                // walked; e.g. String[] {"2.5"} yields a Float[] of length 1 via
                // XParamUtils.getFloat.
                int len = Array.getLength(obj);
                fvalue = new Float[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    fvalue[i] = XParamUtils.getFloat(o);
                }
            } else {
                fvalue = new Float[] { XParamUtils.getFloat(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Float[] getValue() {
        return fvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_FLOAT;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Float[] getSampleValue() {
        // New array per call.
        return new Float[] { 21F };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Float[]> classType() {
        return Float[].class;
    }

}
