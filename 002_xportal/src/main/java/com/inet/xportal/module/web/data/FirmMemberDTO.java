/*
 * Holds one member's username, organ id, favorite and department collection, all fixed at
 * construction, plus a markRead flag that stays changeable.
 */
package com.inet.xportal.module.web.data;

import java.util.Collection;

public class FirmMemberDTO {

    private final String             username;
    private final String             organId;
    private final String             favorite;
    private final Collection<String> departs;
    /**
     * Public as well as exposed through isMarkRead and setMarkRead, so both routes change the same
     * value; it starts false.
     */
    public boolean markRead = false;

    /**
     * Shorter form that passes an empty string as favorite, so members built this way return ""
     * rather than null from getFavorite.
     */
    public FirmMemberDTO(String username, String organId, Collection<String> departs) {
        this(username, organId, "", departs);
    }

    public FirmMemberDTO(String username, String organId, String favorite, Collection<String> departs) {
        this.username = username;
        this.organId = organId;
        this.favorite = favorite;
        // The collection is kept by reference, not copied, so later changes the caller makes to it
        // show through getDeparts.
        this.departs = departs;
    }

    public String getUsername() {
        return username;
    }

    public String getOrganId() {
        return organId;
    }

    public String getFavorite() {
        return favorite;
    }

    public Collection<String> getDeparts() {
        return departs;
    }

    /**
     * @return the markRead
     */
    public boolean isMarkRead() {
        return markRead;
    }

    /**
     * @param markRead
     *            the markRead to set
     */
    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }
}
