/*
 * Static helpers for CMS assets: listing site prefixes, building a time-stamped page URL slug from
 * an item's subject, and finding the profile entry in an archive's resource list, which
 * ApplicationUtils.addImage uses to locate a package logo.
 */
package com.inet.xportal.cms.web.util;

import com.inet.base.util.DateUtils;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The type Asset utils.
 */
public class AssetUtils {

	/**
	 * Gets local prefixes.
	 *
	 * @return the local prefixes
	 */
	public static List<String> localPrefixes() {
		// Copies the site keys into a new list before adding the fixed template prefix, so the
		// caller gets its own list.
		List<String> prefix = new ArrayList<>(SitePublishManager.INSTANCE.sites().getKeys());
		prefix.add("site_template_prefix");
		return prefix;
	}
	
	public static String pageURLBuilder(CMSItemModel content){
		String title = PageUtil.urlBuilder(content.getSubject()).toLowerCase();
    	Calendar current = Calendar.getInstance();
    	String resultString = title+"-"+DateUtils.format(new Date(),"yyyyMMdd");
    	// Each time part is zero-padded to two digits (hour 9 gives "09"), so the suffix after the
    	// dash is always 14 digits.
    	resultString+=String.format("%02d", current.get(Calendar.HOUR_OF_DAY));
    	resultString+=String.format("%02d", current.get(Calendar.MINUTE));
    	resultString+=String.format("%02d", current.get(Calendar.SECOND));
    	
    	return 	resultString;
	}

public static String packageProfile(List<String> resolution) {
	for (String resource : resolution) {
		if (resource.equalsIgnoreCase("/package.profile"))
			return resource;
	}
	// Falls back to the first entry ending in ".profile", matched case-sensitively. An empty
	// result means no profile, which callers test with hasLength.
	for (String resource : resolution) {
		if (resource.endsWith(".profile"))
			return resource;
	}
	return "";
}
}
