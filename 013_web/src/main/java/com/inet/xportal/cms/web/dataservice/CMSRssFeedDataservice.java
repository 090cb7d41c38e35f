/*
 * Fetches every feed URL stored in the firm's system configuration and turns each feed into a JSON
 * object for the response. biz walks the configured URLs, getSyndFeed downloads and parses each
 * one, and process builds the feed object, handing each entry to getJSONEntryFromSyndEntry, which
 * fills the summary, date and enclosure fields. Failures stay at their own level: a feed that
 * cannot be fetched yields null and is skipped, a feed that fails while being built is logged and
 * skipped, and one bad entry is logged without dropping its feed.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.SystemConfigBO;
import com.inet.xportal.cms.web.model.SystemConfig;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndPerson;
import com.sun.syndication.io.SyndFeedInput;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.xml.sax.InputSource;

/**
 * Reads the RSS feeds configured for the firm and returns them as JSON.
 */
@Named(value = "cmsfeedrss")
@XPortalDataService(description = "CMS RSS service")
@XPortalPageRequest(uri = "cms/feed/rss", inherit = true, result = "json-xstream")
public class CMSRssFeedDataservice extends AuthorContextAbstraction {

    /**
     * Source of the per-firm system configuration that holds the feed URL list.
     */
    @Inject
    private SystemConfigBO systemBO;

    @Override
    protected WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {
        // Collects one JSON object per feed that was both fetched and converted; stays empty when
        // nothing is configured or every feed fails.
        List<JSONObject> feeds = new ArrayList<JSONObject>();

        // The configuration is looked up by the firm's CMS prefix, so each firm reads its own feed
        // list.
        SystemConfig sysCfg = systemBO.loadByFirm(getCMSPrefix(firm));
        if (sysCfg != null && !CollectionUtils.isEmpty(sysCfg.getRssUrls())) {
            // Defaults to -1, which process treats as no limit; summaries default to on. Both are
            // read once and apply to every feed.
            int numEntries = XParamUtils.getInteger("numEntries", serviceData, -1);
            boolean summaries = XParamUtils.getBoolean("summaries", serviceData, Boolean.TRUE);
            for (PairValueDTO entry : sysCfg.getRssUrls()) {
                // The pair's name holds the feed URL; a null result means the download or parse
                // failed, and the feed is left out.
                SyndFeed feed = getSyndFeed(entry.getName());
                if (feed != null) {
                    JSONObject jsonFeed = process(feed, entry.getName(), summaries, numEntries);
                    if (jsonFeed != null) {
                        feeds.add(jsonFeed);
                    }
                }
            }
        }

        // Returned as a list even when empty, so the client still gets an array.
        return new ListWebDataservice(feeds);
    }

    /**
     * Builds the feed object with title, url, description, link, optional categories, author and
     * the entry array. Any error outside the per-entry loop is logged and the method returns null,
     * which biz treats as a skipped feed.
     */
    public JSONObject process(SyndFeed feed, String url, boolean summaries, int numEntries) throws WebOSBOException {
        String author = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("title", feed.getTitle());
            obj.put("url", url);
            obj.put("description", feed.getDescription());
            obj.put("link", feed.getLink());

            // The categories key is written only when the feed has at least one category.
            if (feed.getCategories().size() > 0) {
                obj.put("categories", getCategoriesStringList(feed.getCategories()));
            }

            // The feed-level author wins; if it is empty, the first processed entry with a
            // non-empty author supplies it.
            author = getAuthor(feed.getAuthors());
            JSONArray entries = new JSONArray();
            int index = 0;
            for (Object syndEntryObj : feed.getEntries()) {
                try {
                    SyndEntry syndEntry = (SyndEntry) syndEntryObj;
                    // a non-positive limit means all entries
                    if (!(index < numEntries || numEntries <= 0)) {
                        // Stops once numEntries entries were counted. With numEntries 3, indexes
                        // 0, 1 and 2 are added and the fourth entry breaks the loop, while 0 or -1
                        // never breaks.
                        break;
                    }
                    // Counted before conversion, so an entry whose conversion throws still uses up
                    // one slot of the limit.
                    index++;
                    entries.add(getJSONEntryFromSyndEntry(syndEntry, summaries));

                    if (!StringUtils.hasLength(author)) {
                        author = syndEntry.getAuthor();
                    }
                } catch (Throwable t) {
                    // Only this entry is dropped; the loop goes on with the next one.
                    logger.error("SyndEntry process fail !...");
                }
            }

            // Makes sure the author key holds a string, never null.
            obj.put("author", StringUtils.hasLength(author) ? author : "");
            obj.put("entry", entries);
            return obj;
        } catch (Throwable t) {
            logger.error("Process SyndFeed {} fail ", url, t);
        }
        return null;
    }

    /**
     * Keeps only the category names, in feed order.
     */
    private List<String> getCategoriesStringList(List<SyndCategory> categories) {
        List<String> categoryNames = new ArrayList<String>();

        for (SyndCategory category : categories) {
            categoryNames.add(category.getName());
        }

        return categoryNames;
    }

    private JSONObject getJSONEntryFromSyndEntry(SyndEntry syndEntry, boolean isSummary) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("title", syndEntry.getTitle());
        entry.put("link", syndEntry.getLink());

        if (syndEntry.getCategories().size() > 0) {
            entry.put("categories", getCategoriesStringList(syndEntry.getCategories()));
        }

        // Without summaries the entry carries only title, link, categories, date and enclosure.
        if (isSummary) {
            addSummariesFromEntry(entry, syndEntry);
        }

        addDateFromEntry(entry, syndEntry);
        joinEnclosureFromEntry(entry, syndEntry);

        return entry;
    }

    /**
     * The date is in epoch milliseconds: the updated date comes first, then the published date,
     * else 0, so the key is always present.
     */
    private void addDateFromEntry(JSONObject entry, SyndEntry syndEntry) throws JSONException {
        if (syndEntry.getUpdatedDate() != null) {
            entry.put("date", syndEntry.getUpdatedDate().getTime());
        } else if (syndEntry.getPublishedDate() != null) {
            entry.put("date", syndEntry.getPublishedDate().getTime());
        } else {
            entry.put("date", 0);
        }
    }

    /**
     * Full content is preferred: the first content block's value is used, otherwise the
     * description's value, otherwise an empty string.
     */
    private void addSummariesFromEntry(JSONObject entry, SyndEntry syndEntry) throws JSONException {
        if (syndEntry.getContents() != null && syndEntry.getContents().size() > 0) {
            entry.put("summary", ((SyndContent) syndEntry.getContents().get(0)).getValue());
        } else {
            entry.put("summary", syndEntry.getDescription() != null ? syndEntry.getDescription().getValue() : "");
        }
    }

    /**
     * Uses only the first listed person, taking the name or, when that is null, the email; any
     * failure is logged and yields an empty string.
     */
    private String getAuthor(List<SyndPerson> authors) {
        String author = "";

        try {
            if (authors != null && !authors.isEmpty()) {
                SyndPerson persion = authors.get(0);

                if (persion.getName() != null) {
                    author = persion.getName();
                } else if (persion.getEmail() != null) {
                    author = persion.getEmail();
                }
            }
        } catch (Throwable t) {
            logger.error("Author parser fail !....");
        }

        return author;
    }

    /**
     * Only the first enclosure is exported, as length, url and mimeType.
     */
    private void joinEnclosureFromEntry(JSONObject entry, SyndEntry syndEntry) throws JSONException {
        List syndEnclosures = syndEntry.getEnclosures();
        JSONObject enclosure = new JSONObject();

        if (syndEnclosures != null && syndEnclosures.size() > 0) {
            SyndEnclosure syndEnclosure = (SyndEnclosure) syndEnclosures.get(0);
            enclosure.put("length", syndEnclosure.getLength());
            enclosure.put("url", syndEnclosure.getUrl());
            enclosure.put("mimeType", syndEnclosure.getType());
        }
        // The enclosure key is always present; it holds an empty object when the entry has no
        // enclosures.
        entry.put("enclosure", enclosure);
    }

    /**
     * Downloads and parses one feed and returns null on any failure, such as a bad URL, a timeout
     * or malformed XML.
     */
    private SyndFeed getSyndFeed(String url) {
        SyndFeed feed = null;
        InputStream is = null;
        try {
            logger.debug("SyndFeed url {} ", url);
            URLConnection urlConn = new URL(url).openConnection();
            // A 10 second connect timeout and a 30 second read timeout bound how long one slow
            // feed can hold up the request, since feeds are fetched one after another.
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(30000);
            is = urlConn.getInputStream();
            // The response is unwrapped only when the Content-Encoding header is exactly gzip;
            // other encodings go to the parser as received.
            if ("gzip".equals(urlConn.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }

            InputSource source = new InputSource(is);
            feed = new SyndFeedInput().build(source);
        } catch (Throwable t) {
            logger.error("Sync feed fail {}", t);
        } finally {
            // Runs on both success and failure; closeQuietly ignores a null stream when the
            // connection never opened.
            IOUtils.closeQuietly(is);
        }

        return feed;
    }
}
