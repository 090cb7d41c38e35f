package com.inet.xportal.nosql.web.marketplace;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface MarketplaceFactory {
	public List<String> type();

	public List<String> category(String type);

	public Object application(String type, String category, String keyword, String order, int pageNumber, int pageSize);

	public Object upload(File applicationZip, String applicationName, String applicationType, Map<String, Object> author);

	/**
	 * Fills applicationFile; callers read element 0 as the application and element 1 as its type.
	 */
	public String[] download(String application, File applicationFile);
}
