/*
 * Binds a content business object to the "oecean-tables" store through the injected
 * MagicExContentBF. When the bean is initiated, it ensures an index on the table field.
 */
package com.inet.xportal.thesis.oceandata;

import com.inet.xportal.nosql.web.bf.MagicExContentBF;
import com.inet.xportal.nosql.web.bo.MagicExContentBO;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("OceanBigDataBO")
public class OceanBigDataBO extends MagicExContentBO implements BeanInitiateInvoke {
    @Inject
    protected OceanBigDataBO(final MagicExContentBF magicExContentBF) {
        super(magicExContentBF, "oecean-tables");
    }

    @Override
    public void init() {
        super.ensureIndex("table");
    }
}
