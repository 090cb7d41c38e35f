/*
 * Serves marketplace requests from stored application summaries. It publishes packages as
 * summaries with an optional binary, downloads a summary's latest binary, and answers paged,
 * id-based and name-based queries for applications, plugins and themes. Name-based lookups first
 * collect the distinct ids of published CMS packages of the right type, then hand them to the
 * id-based lookups. The id-based lookups query appBO and pass the result through dataBuilder,
 * which adds the current application's firm and wraps the list in a JSON SearchDTO. paramBuilder
 * turns a CloudApplication or CMSPackage into the JSON sent to the marketplace.
 */
package com.inet.xportal.cms.web.provider;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.cms.web.data.CMSSummaryType;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.util.ApplicationUtils;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.marketplace.MarketplaceService;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.dataservice.DynamicAssetService;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPortalOverride(region = "marketplace-service")
public class MarketplaceCloudService extends MarketplaceService {
	
	private static final Logger logger = LoggerFactory.getLogger(MarketplaceCloudService.class);
	
	/**
	 * Both business objects are fetched from the web context cache once, when the instance is
	 * built, so that cache must be ready before this service is created.
	 */
	private final ApplicationSummaryBO appBO = WebContext.INSTANCE.cache().getBean(ApplicationSummaryBO.class);
	private final CMSBinaryBO cmsBinaryBO = WebContext.INSTANCE.cache().getBean(CMSBinaryBO.class);
	
	public Object download(String appId, File tmp) throws WebOSBOException {
		// Only published summaries are found here; an unknown or unpublished id returns null
		// without touching the binary store.
		ApplicationSummary summary = appBO.loadByPublished(appId);
		if (summary == null) {
			logger.warn("Application {} is not found.", appId);
			return null;
		}
		
		try {
			// Fetches the latest binary stored under the summary's content id, using tmp; a
			// failure here is logged and also yields null.
			return appBO.getBinaryBO().getLast(summary.getContentID(), tmp);
		} catch (Throwable e) {
			logger.warn("Application {} download is fail.", appId, e);
		}
		
		return null;
	}
	
	@Override
	public JSONObject paramBuilder(Object pub) {
		// Cloud applications are always sent as type APPLICATION with their own price, while
		// packages below are sent with price 0 and their own package type. Any other object goes
		// to the inherited builder.
		if(pub instanceof CloudApplication){
			CloudApplication cloudApplication = (CloudApplication)pub;
			JSONObject json = new JSONObject();
			json.put("packageName", cloudApplication.getName());
			json.put("name", cloudApplication.getName());
			json.put("type", "APPLICATION");
			json.put("price", cloudApplication.getPrice());
			json.put("currencyId", "VND");
			json.put("version", cloudApplication.getVersion());
			json.put("publisher", "Example Publisher");
			json.put("category", cloudApplication.getGroup());
			if(StringUtils.hasLength(cloudApplication.getDescription())){
				json.put("brief", cloudApplication.getDescription());
			}
			json.put("images", cloudApplication.getPhotos());
			return json;
		}
		else if(pub instanceof CMSPackage){
			CMSPackage cmsPackage = (CMSPackage)pub;
			JSONObject json = new JSONObject();
			json.put("packageName", cmsPackage.getName());
			json.put("name", cmsPackage.getName());
			json.put("type", cmsPackage.getType());
			json.put("price", 0f);
			json.put("currencyId", "VND");
			json.put("version", cmsPackage.getVersion());
			json.put("publisher", cmsPackage.getPublisher());
			if(!CollectionUtils.isEmpty(cmsPackage.getPluginTypes())){
				List<String> categories = new ArrayList<>();
				// Plugin types that are keys of DynamicAssetService.keyTypes are left out, so for
				// types [a, b] where only a is a key, categories becomes [b].
				for (String type : (List<String>) (List) cmsPackage.getPluginTypes()) {
					if(!DynamicAssetService.keyTypes.containsKey(type))
						categories.add(type);
				}
				json.put("categories", categories);
			}
			if(StringUtils.hasLength(cmsPackage.getBrief())){
				json.put("brief", cmsPackage.getBrief());
			}
			// The picture is attached only when it is an object id, and it is loaded from the
			// binary store as a one-element image list.
			if(StringUtils.hasLength(cmsPackage.getPicture()) && CommonUtil.isObjectId(cmsPackage.getPicture())){
				FileInfoModel fim = cmsBinaryBO.load(cmsPackage.getPicture());
				json.put("images", Arrays.asList(fim));
			}
			return json;
		}
		return super.paramBuilder(pub);
	}
	
	public Object published(File tmp, String pkgId, JSONObject pubObj) throws WebOSBOException {
		// The summary is added before any upload so that it has a uuid. When tmp is non-empty, the
		// file is uploaded and the summary is saved again under that uuid. With a null or empty
		// tmp, the first add is the only write.
		ApplicationSummary summary = BeanUtil.getModel(ApplicationSummary.class, pubObj);
		summary.setPackageId(pkgId);

		ApplicationUtils.additionalBuilder(summary, pubObj);
		
		String uuid = appBO.add(summary);
		summary.setUuid(uuid);
		
		if (tmp != null && tmp.length() > 0L) {
			String contType = MimeTypeUtil.getMimeTypeByFile(tmp);
			// The upload name joins the summary name and the extension for the detected MIME type,
			// e.g. "shop" and "zip" give "shop.zip".
			String ext = MimeTypeUtil.getExtentionByMimeType(contType);
			ApplicationUtils.ApplicationUpload(appBO.getBinaryBO(), summary, WebContext.INSTANCE.tmpSystemPath(), summary.getName()+"."+ext, "", contType, tmp);
			appBO.update(summary.getUuid(), summary);
		}
		
		return summary;
	}
	
	public Object appQuery(Map<String, Object> params) throws WebOSBOException {
		return query(CMSSummaryType.APPLICATION.name(), params);
	}
	
	public Object pluginQuery(Map<String, Object> params) throws WebOSBOException {
		return query(CMSSummaryType.PLUGIN.name(), params);
	}
	
	public Object themeQuery(Map<String, Object> params) throws WebOSBOException {
		return query(CMSSummaryType.THEME.name(), params);
	}
	
	public Object appGroup(Map<String, Object> params) throws WebOSBOException {
		List<String> groups = appBO.category(XParamUtils.getString("type", params));
		// A null category list becomes an empty one, so callers always get a JSON array.
		if (groups == null)
			groups = new ArrayList<String>();
		
		return JSONArray.fromObject(groups);
	}
	
	public Object appByIds(Collection<String> ids) throws WebOSBOException {
		// Unlike the plugin and theme variants, there is no empty-id guard here, and an empty type
		// string is passed.
		return dataBuilder(appBO.query(ids, ""));
	}
	
	public Object pluginByIds(Collection<String> ids) throws WebOSBOException {
		if (CollectionUtils.isEmpty(ids))
			return new JSONObject();
		
		return dataBuilder(appBO.query(ids, CMSSummaryType.PLUGIN.name()));
	}
	
	public Object pluginByNames(Collection<String> names) throws WebOSBOException {
		// Matches packages whose name is in names, whose status is PUBLISHED and whose type is
		// PLUGIN. The casts are needed because each field condition returns a Query.
		QueryImpl query = ((Query)((Query)new QueryImpl().field("name").in(names)).field("status").equal(StatusType.PUBLISHED.name())).field("type").equal(PackageType.PLUGIN.name());
		CMSPackageBO pkgBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
		List<String> ids = (List<String>)pkgBO.distinct(query);
		return pluginByIds(ids);
	}
	
	public Object themeAreas(String name, Map<String, Object> params) throws WebOSBOException {
		QueryImpl query = ((Query)((Query)new QueryImpl().field("name").equal(name)).field("status").equal(StatusType.PUBLISHED.name())).field("type").equal(PackageType.THEME.name());
		CMSPackageBO pkgBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
		
		List<String> ids = (List<String>)pkgBO.distinct(query);
		// Exactly one published theme package must have this name; zero or several give an empty
		// JSONObject. The success case returns a JSONArray instead.
		if (ids == null || ids.isEmpty() || ids.size() > 1)
			return new JSONObject();
		
		ApplicationSummary summary = appBO.loadByPackage(ids.get(0));
		if (summary == null || CollectionUtils.isEmpty(summary.getAreas()))
			return new JSONObject();

		return JSONArray.fromObject(summary.getAreas());
	}
	
	public Object themeByIds(Collection<String> ids) throws WebOSBOException {
		if (CollectionUtils.isEmpty(ids))
			return new JSONObject();
		
		return dataBuilder(appBO.query(ids, CMSSummaryType.THEME.name()));
	}
	
	public Object themeByNames(Collection<String> names) throws WebOSBOException {
		QueryImpl query = ((Query)((Query)new QueryImpl().field("name").in(names)).field("status").equal(StatusType.PUBLISHED.name())).field("type").equal(PackageType.THEME.name());
		CMSPackageBO pkgBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
		List<String> ids= (List<String>)pkgBO.distinct(query);
		return themeByIds(ids);
	}
	
	private SearchDTO<ApplicationSummary> query(String type, Map<String, Object> params){
		logger.debug("MarketplaceCloud query : {}", params);
		// Null params give null rather than an empty result.
		if (params == null)
			return null;
		
		int limit = XParamUtils.getPageSize(params, 10);
		int next = XParamUtils.getPageNumber(params, 0);
		// The page number is zero-based, so page 2 with page size 10 gives offset 20; with no
		// paging params the defaults give offset 0 and limit 10.
		int offset = next * limit;
		
		List<String> pkgIds = null;
		// themeByIds is checked first and wins when both keys are present. A non-empty id list
		// switches to the id-restricted query, which takes no order parameter.
		if(params.containsKey("themeByIds"))
			pkgIds = (List<String>) params.get("themeByIds");
		else if(params.containsKey("pluginByIds"))
			pkgIds = (List<String>) params.get("pluginByIds");
		
		logger.debug("MarketplaceCloud pkgIds : {}", pkgIds);
		
		return CollectionUtils.isEmpty(pkgIds) ? appBO.query(type, XParamUtils.getString("category", params, ""), XParamUtils.getString("keyword", params, ""), offset, limit, XParamUtils.getString("order", params, ""))
				: appBO.query(pkgIds, type, XParamUtils.getString("category", params, ""), XParamUtils.getString("keyword", params, ""), offset, limit);
	}
	
	private JSONObject dataBuilder(SearchDTO<ApplicationSummary> summaryDTO){
		// Null or zero-total results give an empty JSONObject. The firm comes from the current
		// application prefix, and the original total is kept, so it counts all matches and not
		// just this page.
		if (summaryDTO != null && summaryDTO.getTotal() > 0) {
			CMSFirmBO firmBO = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class);
			CMSFirm firm = firmBO.loadByPrefix(WebContext.INSTANCE.cache().getApplication());
			
			List apps = ApplicationUtils.dataBuilder(firm, summaryDTO);
			if (apps != null)
				return JSONObject.fromObject(new SearchDTO(apps, summaryDTO.getTotal()));
		}
		
		return new JSONObject();
	}
}
