package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.lang.reflect.Array;
import java.util.Date;

/**
 * Class ArrDateDtType implements an array of Date Type.
 */
public class ArrDateDtType implements DtType<Date[]> {

    private Date[] dvalue = null;
    /**
     * Pattern handed to getDate for every non-Date input. It is held per instance, and
     * DtTypeBuilder shares one instance, so a changed format stays in effect for every later
     * conversion through it.
     */
    private String dateFormat = "dd/MM/yyyy";

    /**
     * If the type is a date, then a default date format is used to retrieve the date.
     * 
     * @param dateFormat set the date format for date type
     */
    public void setDateFormat(String dateFormat) {
        // Affects only the next setValue. Values already converted are not parsed again.
        this.dateFormat = dateFormat;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object obj) throws WebOSBOException {
        // A null obj is ignored and the previous value is kept.
        if (obj != null) {
            if (obj instanceof Date[]) {
                // Stored by reference, so later changes to the caller's array show through
                // getValue.
                dvalue = (Date[]) obj;
            } else if (obj instanceof Date) {
                dvalue = new Date[] { (Date) obj };
            } else if (obj.getClass().isArray()) {
                // Any other array keeps its length, and each element is parsed with the current
                // dateFormat. An empty array gives an empty result.
                int len = Array.getLength(obj);
                dvalue = new Date[len];
                for (int i = 0; i < len; i++) {
                    Object o = Array.get(obj, i);
                    dvalue[i] = XParamUtils.getDate(o, dateFormat);
                }
            } else {
                dvalue = new Date[] { XParamUtils.getDate(obj, dateFormat) };
            }
        }
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getValue()
     */
    @Override
    public Date[] getValue() {
        return dvalue;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#type()
     */
    @Override
    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_DATE;
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#getSampleValue()
     */
    @Override
    public Date[] getSampleValue() {
        // Uses the current time, so each call returns a different sample.
        return new Date[] { new Date() };
    }

    /* (non-Javadoc)
     * @see com.inet.xportal.web.datatype.DtType#classType()
     */
    @Override
    public Class<Date[]> classType() {
        return Date[].class;
    }
}
