package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

/**
 * String holder. Any non-null input is stored as its toString text, and a String is stored as itself.
 */
public class StringDtType implements DtType<String> {

    private String svalue = null;

    public StringDtType() {
    }

    public void setValue(Object value) throws WebOSBOException {
        svalue = value == null ? null : value.toString();
    }

    public String getValue() {
        return svalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.STRING;
    }

    public Class<String> classType() {
        return String.class;
    }

    public String getSampleValue() {
        // This is the same sample text that ArrStringDtType uses for its single element.
        return "Sample Company";
    }

}
