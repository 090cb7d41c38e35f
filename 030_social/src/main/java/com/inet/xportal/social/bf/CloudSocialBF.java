package com.inet.xportal.social.bf;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The CloudSocialBF defines business facade layer for social module<br/>
 *
 */
@Named("CloudSocialBF")
@ContentContext(context = "CloudSocial")
public class CloudSocialBF extends MagicContentBF {
    /**
     * Constructor which temporary used for injection, the CloudSocialBF will use NoSQLSocialProvider<br>
     * @param provider The NoSQLSocialProvider which has been injected
     */
    @Inject
    protected CloudSocialBF(@ApplicationContext(context = "NoSQLSocialProvider") NoSQLConfigProvider provider) {
        // Binds this facade to the provider injected under the "NoSQLSocialProvider" context, so
        // every BO injected with the "CloudSocial" context stores data through that provider.
        super(provider);
    }

}
