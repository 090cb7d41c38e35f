/*
 * Runs on each session message. It walks every site in the site cache, skips those whose prefix is
 * xsite in any letter case, reloads each remaining site by firm context, and asks the client
 * application BO for a quotation by firm context and cloud domain. Each non-negative result
 * overwrites one shared value in the web context cache, so when several sites qualify, the last
 * one visited wins.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.SessionMessage;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * session message provider use to update firm quotation
 *
 */
@Named(value = "SessionMessageProvider")
@XPortalEvent(clazz = SessionMessage.class)
public class SessionMessageProvider implements EventProvider<SessionMessage> {

    @Inject
    private ClientApplicationBO clientBO;
    @Inject
    private SiteBO siteBO;

    @Override
    public void delivery(final SessionMessage message) {
        if (SiteManager.INSTANCE.cache().cacheSize() > 0) {
            for (String key : (Set<String>) (Set) SiteManager.INSTANCE.cache().getKeys()) {
                SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(key);
                if (siteDTO != null && !"xsite".equalsIgnoreCase(siteDTO.getPrefix())) {
                    final SiteDataModel siteDataModel = siteBO.loadByContext(siteDTO.getFirmContext());

                    // A site with no stored data for its firm context gets no quotation.
                    if (siteDataModel != null) {
                        //query the firm quotation
                        int quotation = clientBO.quotation(siteDataModel.getFirmContext(), siteDataModel.getCloudDomain());
                        // A negative quotation leaves the cached value as it was.
                        if (quotation >= 0) {
                            WebContext.INSTANCE.cache().setQuotation(quotation);
                        }
                    }
                }
            }
        }

    }
}
