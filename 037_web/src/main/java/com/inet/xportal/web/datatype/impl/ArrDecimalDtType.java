/*
 * Holds a BigDecimal array built from whatever setValue receives; DtTypeBuilder maps both
 * BigDecimal[] and ARRAY_DECIMAL to it. setValue replaces the stored array based on the input's
 * runtime type, and getValue hands that array back unchanged.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;
import java.math.BigDecimal;

/**
 * Class ArrDecimalDtType implements an array of BigDecimal Type.
 */
public class ArrDecimalDtType implements DtType<BigDecimal[]> {

    /**
     * Stays null while setValue has only been given null.
     */
    private BigDecimal[] bvalue = null;

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        if (obj != null) {
            // Exact match: the caller's array is kept, so later edits to it are visible here.
            if (obj instanceof BigDecimal[]) {
                bvalue = (BigDecimal[]) obj;
            } else if (obj instanceof BigDecimal) {
                bvalue = new BigDecimal[] { (BigDecimal) obj };
            } else if (obj.getClass().isArray()) {
                int len = Array.getLength(obj);
                bvalue = new BigDecimal[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    bvalue[i] = XParamUtils.getDecimal(o);
                }
            } else {
                bvalue = new BigDecimal[] { XParamUtils.getDecimal(obj) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public BigDecimal[] getValue() {
        return bvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_DECIMAL;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public BigDecimal[] getSampleValue() {
        // Freshly allocated on each call, holding 21.
        return new BigDecimal[] { new BigDecimal(21) };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<BigDecimal[]> classType() {
        return BigDecimal[].class;
    }

}
