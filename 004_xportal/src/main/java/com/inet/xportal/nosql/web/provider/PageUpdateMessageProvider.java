/*
 * Reacts to each page-update event by calling afterStartup on the injected redirect-map business
 * object; the event's content is not read.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.PageUpdateMessage;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PageUpdateMessageProvider")
@XPortalEvent
public class PageUpdateMessageProvider implements EventProvider<PageUpdateMessage> {

    @Inject
    private RedirectMapBO redirectBO;

    /**
     * {@inheritDoc}
     */
    @Override
    public void delivery(PageUpdateMessage pageUpdate) {
        redirectBO.afterStartup();
    }

}
