/*
 * Content facade registered as DocXContentBF in the DocXContext content context. It adds nothing
 * beyond handing the NoSQLDocXProvider configuration provider to MagicContentBF.
 */
package com.inet.xportal.document.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DocXContentBF")
@ContentContext(context = "DocXContext")
public class DocXContentBF extends MagicContentBF {

    @Inject
    protected DocXContentBF(@ApplicationContext(context = "NoSQLDocXProvider") NoSQLConfigProvider provider)
    {
        super(provider);
    }

}
