package com.inet.xportal.itask.rule;

import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.web.exception.WebOSBOException;

/**
 * The AdditionalService defines the interface of businesses executing after a
 * specific status of firm-T
 * 
 *
 */
public abstract class AdditionalService {

    /**
     * Execute
     * 
     * @param pack
     *            {@link AdditionalPackage}
     * @return boolean
     * @throws WebOSBOException
     */
    public abstract boolean ruleBiz(AdditionalPackage pack) throws WebOSBOException;

    /**
     * Get a specific GraphID
     * 
     * @param pack
     *            {@link AdditionalPackage}
     * @return String
     * @throws WebOSBOException
     */
    public String graphID(AdditionalPackage pack) throws WebOSBOException {
        // Subclasses override this to supply a graph ID. Otherwise callers get an empty string,
        // never null.
        return "";
    }
}
