/*
 * Derives request-level values from an action and the web cache: the site id, a namespace, a cache
 * key, a language code, and a rewritten request path. platformUrlMatched reduces a full URL to its
 * path and returns it unchanged for paths that are empty, end in .ipt or .iws, already sit under
 * context/sitePrefix/, or are excluded by PagePatternManager. Otherwise it reads the path segment
 * after the context as a firm prefix and checks it with FirmPrefixManager. If the check passes, it
 * swaps that segment for the site prefix.
 */
package com.inet.xportal.web.util;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.FirmPrefixManager;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cung cấp các phương thức hỗ trợ cho các action hiện tại
 * 
 */
public class ActionUtils {

	private static final Logger LOG = LoggerFactory.getLogger(ActionUtils.class);

	/**
	 * Returns null when the action carries no page data.
	 */
	public static String getSiteID(AbstractBaseAction action) {
		if (action.getPageData() != null) {
			return action.getPageData().getSite();
		}
		return null;
	}

	/**
	 * Falls back to "xportal" for a cloud structure, an empty site id, or the site id "_##". For
	 * example, (false, "abc") gives "abc" and (true, "abc") gives "xportal".
	 */
	public static String getNamespace(boolean isCloudStructure, String siteID) {
		if (!isCloudStructure && StringUtils.hasLength(siteID) && !"_##".equals(siteID))
			return siteID;
		return "xportal";
	}

	/**
	 * Nothing separates action, ext and key, so ("ns", "list", ".do", 3) gives "ns:list.do3".
	 */
	public static String actionKey(String ns, String action, String ext, int key) {
		return ns + ":" + action + ext + key;
	}

	/**
	 * Uses "vi" when the action's language code is null or empty.
	 */
	public static String getlanguageCode(AbstractBaseAction action) {
		String langCode = action.getMultilangual();
		if (!StringUtils.hasLength(langCode)) {
			langCode = "vi";
		}
		return langCode;
	}

	/**
	 * Index 0 holds the path, rewritten or not, and index 1 holds the firm prefix. A third
	 * element, the rejected candidate prefix, is added only when verification fails.
	 */
	public static String[] platformUrlMatched(String originUrl, String context, String srcFirmPrefix) {
		if (StringUtils.hasLength(originUrl)) {
			// strip scheme and host, keep only the path
			int iTriple = originUrl.indexOf("//");
			if (iTriple > 0) {
				int iTrim = originUrl.indexOf("/", iTriple + 2);
				if (iTrim > 0) {
					originUrl = originUrl.substring(iTrim);
				}
			}
		}

		final String sitePrefix = WebContext.INSTANCE.cache().getSitePrefix();
		LOG.debug("Looking for firm prefix of {} in {} sub context", originUrl, srcFirmPrefix);
		// Paths that need no rewriting come back with srcFirmPrefix untouched.
		if (!StringUtils.hasLength(originUrl) || originUrl.endsWith(".ipt") || originUrl.endsWith(".iws") || originUrl.startsWith(context + "/" + sitePrefix + "/") || PagePatternManager.INSTANCE.pattern().exclusive(context, originUrl)) {
			LOG.debug("platformUrlMatched context {} matched prefix : {}", context, sitePrefix);
			return new String[] { originUrl, srcFirmPrefix };
		}

		/* this url may be changed by process in other context/project. */
		LOG.debug("firmPrefix {} maybe changed by process in {} context...", srcFirmPrefix, context);
		// scanStep is where the firm prefix segment starts: 5 for context "/app" and 1 for no
		// context. For "/app/acme/page.html", the next slash is searched for from index 6 and
		// found at 9, which gives firmPrefix "acme" and uri "/page.html".
		int scanStep = (StringUtils.hasLength(context)) ? (context.length() + 1) : 1;
		int indexSlash = originUrl.indexOf("/", scanStep + 1);
		String firmPrefix = srcFirmPrefix;
		String unverifiedPrefix = null;
		String uri = null;
		// The segment must be at least two characters long. If there is no such segment, the URL
		// and srcFirmPrefix are returned unchanged.
		if (indexSlash > (scanStep + 1)) {
			firmPrefix = (scanStep > 1) ? originUrl.substring(scanStep, indexSlash) : originUrl.substring(1, indexSlash);
			uri = originUrl.substring(indexSlash);

			String targetUri = uri;
			// The extension is stripped only for verification; the rewritten path keeps it.
			if (uri.endsWith(XUriManager.INSTANCE.getExtension())) {
				targetUri = targetUri.substring(0, targetUri.length() - XUriManager.INSTANCE.getExtension().length());
			}
			LOG.debug("url {} verifing from {} uri...", originUrl, targetUri);
			if (FirmPrefixManager.INSTANCE.verify(firmPrefix, targetUri)) {
				// A verified prefix segment is replaced by the site prefix, for example "/app/" +
				// sitePrefix + "/page.html".
				originUrl = (scanStep > 1) ? (context + "/" + sitePrefix + uri) : ("/" + sitePrefix + uri);
				// Prefixes of a local context are reported as "smartcloud" rather than as
				// themselves.
				if (WebContext.INSTANCE.cache().localContext(firmPrefix)) {
					/**
					 * store only default cloudplatform site prefix
					 */
					firmPrefix = "smartcloud";
				}
			} else {
				// On failure the path stays as it was, the cache's web context becomes the firm
				// prefix, and the candidate is returned as the third element.
				unverifiedPrefix = firmPrefix;
				firmPrefix = WebContext.INSTANCE.cache().getWebContext();
			}
		}
		LOG.debug("firmPrefix changed {} as well as url : {}", firmPrefix, originUrl);
		if (StringUtils.hasLength(unverifiedPrefix)) {
			return new String[] { originUrl, firmPrefix, unverifiedPrefix };
		}
		return new String[] { originUrl, firmPrefix };
	}

}
