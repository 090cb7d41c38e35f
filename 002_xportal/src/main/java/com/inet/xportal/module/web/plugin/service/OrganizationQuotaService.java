/*
 * Listens for organization eviction events and passes each reported size change to the firm
 * business object's incQuotation. It makes one call per entry of the element map, keyed by
 * organization, and then one for the message's own organization id and size.
 */
package com.inet.xportal.module.web.plugin.service;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.OrganizationEviction;


import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalEvent
@Named("OrganizationQuotaService")
public class OrganizationQuotaService implements EventProvider<OrganizationEviction> {

    @Inject
    private FirmInformationBO firmBO;

    @Override
    public void delivery(OrganizationEviction message) {
        if (!CollectionUtils.isEmpty(message.getElements())) {
            for (String key : message.getElements().keySet()) {
                long evictSize = message.getElements().get(key);
                // Zero deltas are skipped, so no update call is made for them.
                if (evictSize != 0) {
                    firmBO.incQuotation(key, evictSize);
                }
            }
        }
        // Needs a non-empty id as well as a nonzero size, and runs even after the map entries were
        // applied.
        if (StringUtils.hasLength(message.getOrganId()) && message.getSize() != 0) {
            firmBO.incQuotation(message.getOrganId(), message.getSize());
        }
    }
}
