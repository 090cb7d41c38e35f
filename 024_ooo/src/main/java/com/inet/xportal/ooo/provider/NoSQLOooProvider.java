package com.inet.xportal.ooo.provider;

import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;

/**
 * NoSQL configuration of the document conversion store (CloudOooBF).
 */
@ApplicationContext(context = "NoSQLOooProvider")
@XPortalBigData(context = "icloud-ooo")
public class NoSQLOooProvider extends NoSQLConfigProvider {
}
