/*
 * Uses the parent's default settings unchanged, registered for the "NoSQLdeploy" application
 * context and the "firmmngt" big-data context.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

@ApplicationContext(context="NoSQLdeploy")
@XPortalBigData(context="firmmngt")
public class NoSQLDeployProvider extends NoSQLConfigProvider {
}
