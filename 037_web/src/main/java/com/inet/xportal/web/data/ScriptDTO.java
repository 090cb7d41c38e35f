/*
 * Describes a script by its path, which passes through PageUtil.builderURLVersion at construction,
 * and optional inline text. Equality looks only at the path, compared ignoring case; the inline
 * text plays no part.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.util.PageUtil;

import java.io.Serializable;

import org.apache.shiro.util.StringUtils;

public class ScriptDTO implements Serializable {

    private final static long serialVersionUID = -5272809863479380105L;

    private final String path;
    private final String inline;

    public ScriptDTO() {
        this(null, null);
    }
    
    public ScriptDTO(String path) {
        this(path, null);
    }

    public ScriptDTO(String path, String inline) {
        this.inline = inline;
        this.path = PageUtil.builderURLVersion(path);
    }

    public String getPath() {
        return path;
    }

    public String getInline() {
        return inline;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof ScriptDTO) {
            // The other object's path must be non-empty before any comparison is made.
            if (StringUtils.hasLength(((ScriptDTO) obj).path)) {
                return ((ScriptDTO) obj).path.equalsIgnoreCase(this.path);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        for (int i = 0; i < this.path.length(); i++) {
            // Folding each character to lower case makes paths that differ only in case hash
            // alike, which matches the ignore-case comparison in equals.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.path.charAt(i)));
        }
        return hash;
    }
}
