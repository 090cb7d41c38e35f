/*
 * Content bean for the CMS database context. It is registered as CMSContentBF, carries the
 * CMSContext qualifier that the CMS business objects request, and hands the NoSQLCMSProvider
 * configuration to MagicContentBF.
 */
package com.inet.xportal.cms.web.bf;

import com.inet.xportal.cms.web.CMSConstants;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSContentBF")
@ContentContext(context = CMSConstants.DB_CONTEXT)
public class CMSContentBF extends MagicContentBF
{
    @Inject
    protected CMSContentBF(@ApplicationContext(context = "NoSQLCMSProvider") NoSQLConfigProvider provider)
    {
        super(provider);
    }
}
