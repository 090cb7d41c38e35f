/*
 * Base for data services that build syndication feeds. pluginVariables points an RSS action at
 * this service and sets its MIME type to text/xml, and two factory helpers create a feed and its
 * entries from plain strings.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.AbstractRSSAction;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;

import org.apache.shiro.util.StringUtils;

/**
 * RSS内容生成器
 */
public abstract class AbstractRSSDataservice extends DataServiceMarker {

    @Override
    public void pluginVariables(AbstractBaseAction action) {
        // Actions of any other type are left untouched.
        if (action instanceof AbstractRSSAction) {
            AbstractRSSAction rssAction = (AbstractRSSAction) action;
            rssAction.setService(getName());
            rssAction.setMimeType("text/xml");
        }
    }

    /**
     * The type string is passed straight to setFeedType, and the other arguments are copied to the
     * feed unchanged.
     */
    protected SyndFeed createFeed(String type, String title, String link, String description) {
        SyndFeed feed = new SyndFeedImpl();
        feed.setFeedType(type);
        feed.setTitle(title);
        feed.setLink(link);
        feed.setDescription(description);
        return feed;
    }

    protected SyndEntry createEntry(String title, String link, String author, String description, String contentType) {
        SyndEntry entry = new SyndEntryImpl();
        entry.setTitle(title);
        entry.setLink(link);
        entry.setAuthor(author);

        // A description is attached only when it is non-empty, so an entry with an empty
        // description has none set. Its content type defaults to text/plain when contentType is
        // empty.
        if (StringUtils.hasLength(description)) {
            SyndContent content = new SyndContentImpl();
            if (StringUtils.hasLength(contentType)) {
                content.setType(contentType);
            } else {
                content.setType("text/plain");
            }
            content.setValue(description);
            entry.setDescription(content);
        }
        return entry;
    }
}
