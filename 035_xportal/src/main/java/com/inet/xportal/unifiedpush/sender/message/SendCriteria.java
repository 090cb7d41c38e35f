/*
 * A serializable recipient filter copied from an ack message, made of aliases, device types,
 * categories and variant entries. Each is held as a HashSet, so duplicates collapse and the
 * original order is lost. The copy is what lets UnifiedPushMessage clear the ack message's alias
 * and variant lists afterwards without losing them.
 */
package com.inet.xportal.unifiedpush.sender.message;

import com.inet.xportal.protocol.impl.AckMessageImpl;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;

public class SendCriteria implements Serializable
{
    private final static long serialVersionUID = 6598614498022991266L;

    private final Set<String> aliases;

    private final Set<String> deviceTypes;

    private final Set<String> categories;

    private final Set<String> variants;

    /**
     * All four sets stay null here, so callers must handle null from every getter.
     */
    public SendCriteria()
    {
        this.aliases = null;
        this.deviceTypes = null;
        this.categories = null;
        this.variants = null;
    }

    /**
     * Every set is created even when the source list is null or empty, so the getters of an
     * instance built this way never return null. For example, aliases ["a", "a", "b"] become a set
     * of two.
     */
    public SendCriteria(AckMessageImpl message)
    {
        this.aliases = new HashSet<String>();
        if (!CollectionUtils.isEmpty(message.getAlias()))
        {
            this.aliases.addAll(message.getAlias());
        }
        this.deviceTypes = new HashSet<String>();
        if (!CollectionUtils.isEmpty(message.getDeviceTypes()))
        {
            this.deviceTypes.addAll(message.getDeviceTypes());
        }
        this.categories = new HashSet<String>();
        // Categories are filled from the message's channel IDs.
        if (!CollectionUtils.isEmpty(message.getChannelIds()))
        {
            this.categories.addAll(message.getChannelIds());
        }
        this.variants = new HashSet<String>();
        if (!CollectionUtils.isEmpty(message.getVariants()))
        {
            this.variants.addAll(message.getVariants());
        }
    }

    public Set<String> getAliases()
    {
        return aliases;
    }

    public Set<String> getDeviceTypes()
    {
        return deviceTypes;
    }

    public Set<String> getCategories()
    {
        return categories;
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter this criteria.
     */
    public Set<String> getVariants()
    {
        return variants;
    }

    @Override
    public String toString()
    {
        return "[aliases=" + aliases + ", deviceTypes=" + deviceTypes + ", categories=" + categories + ", variants="
            + variants + "]";
    }
}
