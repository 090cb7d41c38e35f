/*
 * Builds CSS text in one mutable buffer through chained calls: declarations joined by semicolons,
 * and selector blocks wrapped in braces with newlines. The class does not track nesting, so
 * callers must pair openSelector with closeSelector themselves. Equality and hashing depend on the
 * buffer contents, so two markers built by the same calls are equal.
 */
package com.inet.xportal.web.util;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.text.StrBuilder;

public class CssMarker implements Serializable {

    private static final long serialVersionUID = 4881623856006434179L;

    private final StrBuilder  buffer           = new StrBuilder();

    public CssMarker appendProperty(String name, Object value) {
        // ObjectUtils.toString turns null into "", so a null or blank value adds nothing, not even
        // "name:"; appendProperty("color","red").appendProperty("width",10) gives
        // "color:red;width:10".
        String str = ObjectUtils.toString(value);
        if (StringUtils.isNotBlank(str)) {
            // A semicolon is added whenever the buffer is non-empty and does not already end with
            // one, so no trailing semicolon is written and none is doubled.
            if (!buffer.isEmpty() && !buffer.endsWith(";")) {
                buffer.append(";");
            }
            buffer.append(name).append(":").append(str);
        }
        return this;
    }

    public CssMarker appendStyle(String style) {
        if (StringUtils.isNotBlank(style)) {
            if (!buffer.isEmpty() && !buffer.endsWith(";")) {
                buffer.append(";");
            }
            buffer.append(style);
        }
        return this;
    }

    public CssMarker openSelector(String selector) {
        // A blank selector writes nothing.
        if (StringUtils.isNotBlank(selector)) {
            buffer.append(selector).append(" ").append("{").append("\n");
        }
        return this;
    }

    public CssMarker closeSelector() {
        buffer.append("}").append("\n");
        return this;
    }

    public String toCssStyle() {
        return buffer.toString();
    }

    @Override
    public String toString() {
        return toCssStyle();
    }

    @Override
    public boolean equals(Object obj) {
        EqualsBuilder builder = new EqualsBuilder();
        // isInstance is false for null and for other types, which makes the cast below reachable
        // only for a CssMarker.
        builder.appendSuper(this.getClass().isInstance(obj));
        if (builder.isEquals()) {
            CssMarker other = (CssMarker) obj;
            // StrBuilder compares by character content, so the equality depends on the built text.
            builder.append(buffer, other.buffer);
        }
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.getClass()).append(buffer);
        return builder.toHashCode();
    }

}
