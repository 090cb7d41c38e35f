/*
 * Holds a Double array built from whatever setValue receives; DtTypeBuilder registers it for
 * Double[] and double[] and maps ARRAY_DOUBLE to it. setValue overwrites the stored array by input
 * type, and getValue returns that array.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;

/**
 * Class ArrDoubleDtType implements an array of Double Type.
 */
public class ArrDoubleDtType implements DtType<Double[]> {

    private Double[] dvalue = null;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        // Null is ignored, so the former array remains.
        if (obj != null) {
            if (obj instanceof Double[]) {
                // Kept by reference; no copy is made.
                dvalue = (Double[]) obj;
            } else if (obj instanceof Double) {
                dvalue = new Double[] { (Double) obj };
            } else if (obj.getClass().isArray()) {
                int len = Array.getLength(obj);
                dvalue = new Double[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    dvalue[i] = XParamUtils.getDouble(o);
                }
            } else {
                // A single scalar becomes a one-element array.
                dvalue = new Double[] { XParamUtils.getDouble(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Double[] getValue() {
        return dvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_DOUBLE;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Double[] getSampleValue() {
        return new Double[] { 21d };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Double[]> classType() {
        return Double[].class;
    }

}
