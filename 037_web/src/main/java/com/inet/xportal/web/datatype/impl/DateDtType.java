/*
 * Holds a Date parsed from loosely typed input with a configurable pattern, reported as
 * DtTypeBuilder.DATE. toString formats the stored date back using the same pattern.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.base.util.DateUtils;
import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;

public class DateDtType implements DtType<Date> {

    private Date dvalue = null;
    /**
     * The same pattern drives parsing in setValue and formatting in toString. It defaults to
     * day/month/year with slashes.
     */
    private String dateFormat = "dd/MM/yyyy";

    public DateDtType() {
        super();
    }

    /**
     * Call this before setValue, because the pattern is read at parse time. Changing it afterwards
     * does not reparse the stored Date, but it does change what toString returns.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setValue(Object value) throws WebOSBOException {
        dvalue = XParamUtils.getDate(value, dateFormat);
    }

    public Date getValue() {
        return dvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.DATE;
    }

    public Date getSampleValue() {
        return new Date();
    }

    public String toString() {
        return DateUtils.format(getValue(), dateFormat);
    }

    public Class<Date> classType() {
        return Date.class;
    }

}
