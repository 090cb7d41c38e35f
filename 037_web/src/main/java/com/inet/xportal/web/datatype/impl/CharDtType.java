/*
 * Holds a Character produced from loosely typed input by XParamUtils.getChar, reported as
 * DtTypeBuilder.CHAR.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class CharDtType implements DtType<Character> {

    private Character cvalue;

    public CharDtType() {
    }

    /**
     * Each call, null input included, replaces the stored character with the conversion result.
     * The field starts as null until the first call.
     */
    public void setValue(Object value) throws WebOSBOException {
        cvalue = XParamUtils.getChar(value);
    }

    public Character getValue() {
        return cvalue;
    }

    public DtTypeBuilder type() {
        return DtTypeBuilder.CHAR;
    }

    public Character getSampleValue() {
        return 'i';
    }

    public Class<Character> classType() {
        return Character.class;
    }

}
