/*
 * Binds the ConferenceSession model to the "unified-conference-session" collection of the
 * UnifiedPushContext content store, through the MagicContentBO base.
 */
package com.inet.xportal.unifiedmedia.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.unifiedmedia.model.ConferenceSession;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ConferenceSessionBO")
public class ConferenceSessionBO extends MagicContentBO<ConferenceSession> {
    @Inject
    protected ConferenceSessionBO(
            @ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-conference-session");
    }

    @Override
    protected Class<ConferenceSession> getClassConvetor() {
        // Gives the base class only the target model class. Unlike the group store, this class
        // does not override childrenConvertMap.
        return ConferenceSession.class;
    }
}
