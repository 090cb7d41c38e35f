/*
 * Provides the content backend for calendar data. It is registered under the CalContext qualifier
 * that the calendar BOs inject, and it is built on the NoSQLCalProvider configuration provider,
 * with isDbContext fixed to true.
 */
package com.inet.xportal.calendar.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CalContentBF")
@ContentContext(context = "CalContext")
public class CalContentBF extends MagicContentBF {

    @Inject
    protected CalContentBF(@ApplicationContext(context = "NoSQLCalProvider") NoSQLConfigProvider provider) {
        super(provider);
    }

    @Override
    protected boolean isDbContext() {
        return true;
    }
}
