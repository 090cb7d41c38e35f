package com.inet.xportal.cms.web.data;

import java.util.Objects;

/**
 * A pin of a news item by one user.
 */
public class PinDTO {
    private String userCode;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Two PinDTOs are equal when their userCode values are equal, so list lookups (indexOf,
     * contains, remove) match on userCode alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PinDTO)) {
            return false;
        }
        return Objects.equals(userCode, ((PinDTO) obj).userCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userCode);
    }
}
