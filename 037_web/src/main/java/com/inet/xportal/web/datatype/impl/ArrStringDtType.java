/*
 * Holds a String array, reported as DtTypeBuilder.ARRAY_STRING. Only a String[] is taken as an
 * array; any other input is wrapped as a single string.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

public class ArrStringDtType implements DtType<String[]> {

    private String[] svalue = null;

    public ArrStringDtType() {
    }

    /**
     * Null input leaves the previous array in place, and a String[] is kept by reference. Other
     * arrays are not split: Integer[]{1,2} becomes one element holding the array's default
     * toString text.
     */
    public void setValue(Object value) throws WebOSBOException {
        if (value != null) {
            if (value instanceof String[]) {
                svalue = (String[]) value;
            } else {
                svalue = new String[]{value.toString()};
            }
        }
    }

    public String[] getValue() {
        return svalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.ARRAY_STRING;
    }

    public String[] getSampleValue() {
        return new String[]{"Sample Company"};
    }

    public Class<String[]> classType() {
        return String[].class;
    }

}
