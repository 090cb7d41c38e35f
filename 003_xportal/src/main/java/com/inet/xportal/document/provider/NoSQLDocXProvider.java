/*
 * Registers a NoSQL deploy provider through its annotations, under the application context
 * "NoSQLDocXProvider" and big-data context "docx"; all of its behavior is inherited.
 */
package com.inet.xportal.document.provider;

import com.inet.xportal.nosql.web.provider.NoSQLDeployProvider;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

@ApplicationContext(context = "NoSQLDocXProvider")
@XPortalBigData(context = "docx")
public class NoSQLDocXProvider extends NoSQLDeployProvider {

}
