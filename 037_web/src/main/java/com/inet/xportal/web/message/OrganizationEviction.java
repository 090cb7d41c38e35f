/*
 * An event message carrying an organization's account domain, id, name and size, together with a
 * map of string keys to long values named elements.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.event.EventMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Message class for organization data eviction.
 *
 */
public class OrganizationEviction extends OrganizationDTO implements EventMessage {

    private static final long serialVersionUID = -2789137792269456806L;

    private Map<String, Long> elements = new HashMap<String, Long>();

    public OrganizationEviction() {

    }

    /**
     * Copies only the four organization fields from the given object; elements stays an empty map
     * until set.
     */
    public OrganizationEviction(OrganizationDTO org) {
        this.setAccountDomain(org.getAccountDomain());
        this.setOrganId(org.getOrganId());
        this.setOrgName(org.getOrgName());
        this.setSize(org.getSize());
    }

    public Map<String, Long> getElements() {
        return elements;
    }

    /**
     * @param elements the elements to set
     */
    public void setElements(Map<String, Long> elements) {
        this.elements = elements;
    }

}
