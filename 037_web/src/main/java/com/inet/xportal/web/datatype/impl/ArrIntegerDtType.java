/*
 * Turns an incoming value into an Integer array and keeps it for getValue. setValue keeps an
 * Integer array as is, wraps a single Integer, parses each element of a String array, or parses
 * the toString of any other object. A null argument leaves the stored array unchanged. Parse
 * failures are rethrown as WebOSBOException.
 */
package com.inet.xportal.web.datatype.impl;

import com.inet.xportal.web.datatype.DtType;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;

/**
 * DtType for Integer[] object. 
 */
public class ArrIntegerDtType implements DtType<Integer[]> {

	private Integer[] ivalue = null;

	/** {@inheritDoc} */
	@Override
	public void setValue(Object obj) throws WebOSBOException {
		if (obj != null) {
			if (obj instanceof Integer[]) {
				this.ivalue = (Integer[]) obj;
			} else if (obj instanceof Integer) {
				this.ivalue = new Integer[] { (Integer) obj };
			} else {
				try {
					if (obj instanceof String[]) {
						String[] s = (String[]) obj;
						this.ivalue = new Integer[s.length];
						for (int i = 0; i < s.length; i++) {
							this.ivalue[i] = Integer.parseInt(s[i]);
						}
					} else {
						// Any other type, such as a Long 7 or the String "7", goes through
						// toString and yields {7}. "7.5" makes parseInt throw, which is caught
						// below.
						this.ivalue = new Integer[] { Integer.parseInt(obj.toString()) };
					}
				} catch (Exception exc) {
					throw new WebOSBOException("Exception:", exc);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Integer[] getValue() {
		return this.ivalue;
	}

	/** {@inheritDoc} */
	@Override
	public Integer[] getSampleValue() {
		return new Integer[] { 21 };
	}

	@Override
	public Class<Integer[]> classType() {
		return Integer[].class;
	}

	@Override
	public DtTypeBuilder type() {
		return DtTypeBuilder.ARRAY_INT;
	}
}
