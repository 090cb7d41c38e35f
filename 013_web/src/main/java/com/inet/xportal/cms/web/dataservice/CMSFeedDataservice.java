/*
 * Produces the news RSS feed at `cms/news/rss`. It queries the firm's items by language,
 * optionally limited to one category given by the `category` parameter. Each item becomes an HTML
 * entry with its subject, writer, brief and publish date. Entries link to the theme's
 * `CMSEntryPage` with the item uuid, and the link is empty when the firm has no theme or no such
 * page.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.AbstractRSSAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalDataService(description="CMS RSS service")
@XPortalPageRequest(uri="cms/news/rss", inherit=true, action="com.inet.xportal.web.action.AbstractRSSAction", result="rss")
@Named(value="cmsnewsrss")
public class CMSFeedDataservice extends CMSFeedAbstraction {
	
	@Override
	protected String getServiceName() {
		// Matches the `@Named` value; the base class rejects an empty name.
		return "cmsnewsrss";
	}

	@Override
	protected List<SyndEntry> renderEntries(CMSFirm firm, AbstractRSSAction action, Map<String, Object> originParams)
			throws WebOSBOException {
		// Stays null when no `category` parameter is given, so no category list is passed to the
		// query.
		List<String> queries = null;
		String category = XParamUtils.getString("category", originParams);
		if(StringUtils.hasLength(category)){
			queries = CollectionUtils.asList(category);
		}
		// The offset is fixed at 0 and the size at 20, so the feed never pages; paging parameters
		// are not read here.
		SearchDTO result = this.itemBO.queryByCategory(action.getSiteID(), this.getCMSPrefix(firm), this.getLanguage(action, originParams), queries, 0, 20);
		List<SyndEntry> entries = new ArrayList<>();
		if(result != null && result.getTotal() > 0){
			String theme = ZipModule.getTheme(firm);
			// Without a theme, `pages` is null and every entry gets an empty link.
			List<String> pages = StringUtils.hasLength(theme) ? PageManager.INSTANCE.pageService(theme, "CMSEntryPage", this.getCMSPrefix(firm)) : null;
			// The raw cast assumes every result item is a `CMSItemModel`; any other element type
			// fails with `ClassCastException` in the loop.
			for(CMSItemModel item : (List<CMSItemModel>)(List)result.getItems()){
				String link = this.getItemLink(pages, item);
				SyndEntry entry = this.createEntry(item.getSubject(), link, item.getWritername(), item.getBrief(), "text/html");
				// `getPublished` is used as epoch milliseconds.
				entry.setPublishedDate(new Date(item.getPublished()));
				entries.add(entry);
			}
		}
		return entries;
	}
	/**
	 * Only the first page name is used. For example, page `entry` and uuid `u1` build `entry` +
	 * extension + `?uuid=u1`, which is then joined with the domain path and web context. With no
	 * pages it returns an empty string.
	 */
	private String getItemLink(List<String> pages, CMSItemModel model){
		if(!CollectionUtils.isEmpty(pages)){
			return PageUtil.uriBuilder(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getWebContext(),  pages.get(0) + XUriManager.INSTANCE.getExtension() + "?uuid=" + model.getUuid());
		}
		return "";
	}
}
