/*
 * Persists MsCoreBriefcase records in the "mscore-briefcase" store through MagicContentBO,
 * supplying the store name, the record class used for conversion and the field names used when
 * adding.
 */
package com.inet.xportal.frameapi.bo;

import com.inet.xportal.frameapi.model.MsCoreBriefcase;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.exception.WebOSBOException;

import javax.inject.Inject;
import javax.inject.Named;

@Named("MsCoreBriefcaseBO")
public class MsCoreBriefcaseBO extends MagicContentBO<MsCoreBriefcase> {

    @Inject
    protected MsCoreBriefcaseBO(MagicContentBF bf) {
        super(bf, "mscore-briefcase");
    }

    @Override
    public String add(MsCoreBriefcase t) throws WebOSBOException {
        // Passes firmID, requestID and additionalID as the field names for the inherited add.
        return super.add(t, new String[]{"firmID", "requestID","additionalID"});
    }

    @Override
    protected Class<MsCoreBriefcase> getClassConvetor() {
        return MsCoreBriefcase.class;
    }

}
