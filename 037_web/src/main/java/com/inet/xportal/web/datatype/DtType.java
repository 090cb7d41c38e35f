package com.inet.xportal.web.datatype;

import com.inet.xportal.web.exception.WebOSBOException;

/**
 * Interface DtType .
 *
 * @param <T>
 *            type
 */
public interface DtType<T> {
    /**
     * Set the value.
     *
     * @param value
     *            the object
     * @throws WebOSBOException
     *             exception
     */
    void setValue(Object value) throws WebOSBOException;

    /**
     * @return the object value
     */
    T getValue();

    /**
     * @return the DtTypeBuilder
     */
    DtTypeBuilder type();

    /**
     * @return Class type of the object
     */
    Class<T> classType();

    /**
     * @return sample of the object value
     */
    T getSampleValue();
}
