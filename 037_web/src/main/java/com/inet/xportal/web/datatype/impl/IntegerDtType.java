/*
 * Holds one Integer converted from a request value by XParamUtils.getInteger. A null argument is
 * ignored, so getValue stays null until a non-null value is set. Reports 21 as its sample value
 * and INT as its builder type.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

public class IntegerDtType implements DtType<Integer> {

	private Integer ivalue = null;

	/** {@inheritDoc} */
	@Override
	public void setValue(Object obj) throws WebOSBOException {
		if (obj != null) {
			this.ivalue = XParamUtils.getInteger(obj);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Integer getValue() {
		return this.ivalue;
	}

	/** {@inheritDoc} */
	@Override
	public Integer getSampleValue() {
		return 21;
	}

	@Override
	public Class<Integer> classType() {
		return Integer.class;
	}

	@Override
	public DtTypeBuilder type() {
		return DtTypeBuilder.INT;
	}
}
