/*
 * Maps a site's link to a page record carrying a code and a rendering mode, stored in
 * "icloudplatform-pagelink" and unique by siteID and link. add defaults the mode to xhtml and, for
 * an existing link, only updates the code. Removal works per link, per module list or per whole
 * site. Queries split mobile mode from the html, xhtml and zone modes.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PageLink;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("PageLinkBO")
public class PageLinkBO extends MagicContentBO<PageLink> implements BeanInitiateInvoke {

	@Inject
	protected PageLinkBO(@ContentContext(context = "CloudFirm")MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-pagelink");
	}

	@Override
	public String add(PageLink t) throws WebOSBOException {
		if ( !StringUtils.hasLength(t.getMode())) {
			t.setMode("xhtml");
		}
		PageLink page = super.load(new QueryImpl().field("siteID").equal(t.getSiteID()).field("link").equal(t.getLink()));
		if ( page != null) {
			// Codes are compared case-insensitively, and two nulls count as equal; a match writes
			// nothing. On a mismatch only the code is updated, and the mode and other fields of t
			// are ignored.
			if( page.getCode() == null ? t.getCode() == null : page.getCode().equalsIgnoreCase(t.getCode())) {
				return page.getUuid();
			}
			page.setCode(t.getCode());
			super.update(page.getUuid(), page);
			return page.getUuid();
		}
		return super.add(t);
	}

	public void removeByPage(String siteID, String link) throws WebOSBOException {
		// Both siteID and link must be non-empty, otherwise nothing is removed.
		if ( StringUtils.hasLength(link) && StringUtils.hasLength(siteID)) {
			super.remove(new QueryImpl().field("siteID").equal(siteID).field("link").equal(link));
		}
	}

	public void removeBySite(String siteID, List<String> enable)
			throws WebOSBOException {
		// Deletes the site's links whose module is not in enable.
		remove(new QueryImpl().field("siteID").equal(siteID).field("module").notIn(enable));
	}

	public void removeAll(String siteID) throws WebOSBOException {
		super.remove(new QueryImpl().field("siteID").equal(siteID));
	}

	public SearchDTO<PageLink> queryMobileMode(String siteID) throws WebOSBOException {
		return super.query(new QueryImpl().field("siteID").equal(siteID).field("mode").equal("mobile"));
	}

	public SearchDTO<PageLink> queryWebMode(String siteID) throws WebOSBOException {
		// Web mode covers html, xhtml and zone. Together with mobile, links in any other mode
		// appear in neither query.
		return super.query(new QueryImpl().field("siteID").equal(siteID).field("mode").in(CollectionUtils.asList("html", "xhtml", "zone")));
	}

	@Override
	protected Class<PageLink> getClassConvetor() {
		return PageLink.class;
	}

	@Override
	public void init() {
		// Indexes match the siteID-based filters used by add, the removals and the mode queries.
		ensureIndex("siteID,link");
		ensureIndex("siteID,mode");
		ensureIndex("siteID,module");
		ensureIndex("siteID,code,mode");
	}

}
