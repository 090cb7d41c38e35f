package com.inet.xportal.cms.web.model;

import com.inet.xportal.nosql.web.data.FileDTO;

import java.util.Objects;

/**
 * A stored CMS file, found by its code or its gridfsUUID.
 */
public class CMSBinaryModel extends FileDTO {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Two CMSBinaryModels are equal when their gridfsUUID values are equal, so list lookups (indexOf,
     * contains, remove) match on gridfsUUID alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CMSBinaryModel)) {
            return false;
        }
        return Objects.equals(getGridfsUUID(), ((CMSBinaryModel) obj).getGridfsUUID());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getGridfsUUID());
    }
}
