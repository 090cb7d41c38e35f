package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.api.MngmFactory;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.cache.FirmMemberManager;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.module.web.plugin.PluginFirmUtilBO;
import com.inet.xportal.module.web.plugin.ThemeAppService;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.discovery.TriggerServiceMarker;
import com.inet.xportal.nosql.web.marketplace.MarketplaceService;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.ActivityStreamUtil;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.fulltext.FulltextIndexService;
import com.inet.xportal.web.fulltext.data.CategoryMeta;
import com.inet.xportal.web.fulltext.data.GlobalMeta;
import com.inet.xportal.web.fulltext.query.BoolQuery;
import com.inet.xportal.web.fulltext.query.MatchQuery;
import com.inet.xportal.web.fulltext.query.QRequest;
import com.inet.xportal.web.fulltext.query.QRespone;
import com.inet.xportal.web.fulltext.query.RangeQuery;
import com.inet.xportal.web.fulltext.query.TermQuery;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for plugin data services. It gives subclasses shared helpers for firm and site
 * lookup, file downloads, and full-text indexing and search.
 */
public abstract class PluginAbstractDataService extends TriggerServiceMarker {

	protected static final Logger logger = LoggerFactory.getLogger(PluginAbstractDataService.class);

	@Inject
	protected PluginFirmUtilBO utilBO;

	protected String getFirmPrefix(AbstractBaseAction action) {
		return FirmServiceUtil.getFirmPrefix(action);
	}

	protected String getOrganId(AbstractBaseAction action) {
		return action.getOrganId();
	}

	protected String getOrganId(SiteDataModel sdm, SubFirmProfile firmProfile) {
		return FirmServiceUtil.getOrganId(sdm, firmProfile);
	}

	protected final MngmFactory proxyMngm() throws Exception {
		return utilBO.proxyMngm();
	}

	protected final MarketplaceService marketplace() {
		return OverrideFactory.INSTANCE.service(MarketplaceService.class, "marketplace-service");
	}

	protected final ThemeAppService themeApp() {
		return OverrideFactory.INSTANCE.service(ThemeAppService.class, "theme-app");
	}

	/**
	 * @return current site
	 */
	protected final SiteDataModel siteProfile() {
		// Loads the site bound to the current request context through the cached SiteBO bean.
		return WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
	}

	/**
	 * Load organization information of the current firm for the current
	 * principal.
	 *
	 * @param action current action of user
	 * @return organization information
	 */
	protected final FirmInformation loadOrganization(AbstractBaseAction action) {
		// The organization is resolved from three things together: the firm prefix, the current
		// principal and the organ id of the action.
		return utilBO.loadOrganization(getFirmPrefix(action), SecurityUtil.getPrincipal(), getOrganId(action));
	}

	/**
	 * Load organization information of the given site and subfirm for the current
	 * principal.
	 *
	 * @param action current action of user
	 * @return organization information
	 */
	protected final FirmInformation loadOrganization(SiteDataModel sdm, SubFirmProfile firmProfile,
			AbstractBaseAction action) {
		return utilBO.loadOrganization(getFirmPrefix(action), SecurityUtil.getPrincipal(),
				getOrganId(sdm, firmProfile));
	}

	/**
	 * @return application email used to communication with external service
	 */
	protected final String applicationEmail() {
		return ConfigureLoader.INSTANCE.serviceContext().applicationEmail();
	}

	/**
	 * Prefers the organization email of the site or subfirm. A null or empty value falls back to
	 * the application-wide email.
	 */
	protected final String applicationEmail(SiteDataModel sdm, SubFirmProfile firmProfile) {
		String organEmail = FirmServiceUtil.getOrganEmail(sdm, firmProfile);
		if (StringUtils.hasLength(organEmail)) {
			return organEmail;
		}
		return ConfigureLoader.INSTANCE.serviceContext().applicationEmail();
	}

	/**
	 * Load subfirm profile by organization id, from the remote organization or
	 * from the site itself.
	 *
	 * @param sdm         site model
	 * @param mnsID       MNS unique id
	 * @param orgID       organization id
	 * @param firmPrefix  abbreviated counter name
	 * @param action      current action of user
	 * @param view        view data from jobconfig
	 * @return a copy object of SubFirmProfile of Organization
	 * @throws WebOSBOException
	 */
	protected SubFirmProfile loadSubfirm(SiteDataModel sdm, String mnsID, String orgID, String firmPrefix, AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		// An explicit orgID always wins. Without it, a firm prefix outside the local context uses
		// the remote organization lookup, and a local one copies the site itself as the subfirm.
		if(StringUtils.hasLength(orgID)) { //OrganID specific
			return loadSubFirmProfile(firmPrefix, mnsID, orgID);
		}else if(!WebContext.INSTANCE.cache().localContext(firmPrefix)) {
			return lotusSubfirm(sdm, mnsID, firmPrefix, action, view);
		}else {
			return FirmServiceUtil.copy2Subfirm(sdm);
		}
	}
	
	protected final SubFirmProfile loadSubFirmProfile(String firmPrefix, String mnsID, String orgID) {
		return utilBO.loadSubFirmProfile(firmPrefix, orgID, mnsID);
	}

	protected SubFirmProfile lotusSubfirm(SiteDataModel sdm, String mnsID, String firmPrefix, AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		FirmInformation organ = utilBO.loadOrganization(sdm, firmPrefix, mnsID, "");
		logger.debug("loadOrganization : {}", organ);
		// An organization without a uuid counts as not found, so the site is copied instead.
		if (organ != null && StringUtils.hasLength(organ.getUuid()))
			return FirmServiceUtil.copy2Subfirm(organ);
		return FirmServiceUtil.copy2Subfirm(sdm);
	}

	/**
	 * Load subfirm profile of the current firm, using the "orgid" parameter of
	 * the view when given.
	 *
	 * @param sdm         site model
	 * @param mnsID       MNS unique id
	 * @param action      current action of user
	 * @param view        view data from jobconfig
	 * @return a copy object of SubFirmProfile of Organization
	 * @throws WebOSBOException
	 */
	protected SubFirmProfile loadSubfirm(SiteDataModel sdm, String mnsID, AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		String firmPrefix = getFirmPrefix(action);
		String orgid = XParamUtils.getString("orgid", view);
		logger.debug("Load subfirm of {} with orgID : {}", firmPrefix, orgid);
		// A local firm resolves directly. Otherwise utilBO is asked first, and a null answer falls
		// back to the same resolution the local path uses.
		if (WebContext.INSTANCE.cache().localContext(firmPrefix)) {
			return loadSubfirm(sdm, mnsID, orgid, firmPrefix, action, view);
		}else {
			SubFirmProfile subfirm = utilBO.loadSubfirm(sdm, firmPrefix, orgid, mnsID, action, view);
			logger.debug("Query utilBO.loadSubfirm: {}", subfirm);
			return subfirm != null ? subfirm : loadSubfirm(sdm, mnsID, orgid, firmPrefix, action, view);
		}
	}

	protected final boolean isEmployee(SiteDataModel sdm, SubFirmProfile subFirm, String username) {
		// A null or empty username is never a member, and utilBO is not called for it.
		return StringUtils.hasLength(username) && utilBO.firmMember(sdm, subFirm, username);
	}

	/**
	 * All accounts belonging to the firm
	 *
	 * @return a set of all account in firm
	 * @param sdm     site model to store firm
	 * @param subFirm firm that store list of accounts
	 */
	protected final SearchDTO<FirmAccount> employees(SiteDataModel sdm, SubFirmProfile subFirm) {
		// External users and the collaboration firm get an empty result instead of the member
		// list.
		if (!SecurityUtil.externalUser() && !ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix())) {
			return FirmMemberManager.INSTANCE.firmMember(FirmServiceUtil.getOrganId(sdm, subFirm));
		}
		return new SearchDTO<>();
	}

	protected final Map<String, String> departments(SiteDataModel sdm, SubFirmProfile subFirm) {
		// External users and the collaboration firm get an empty map instead of the department
		// list.
		if (!SecurityUtil.externalUser() && !ConfigureLoader.INSTANCE.serviceContext().collaborataion().equals(action.getFirmPrefix())) {
			return utilBO.listAll(sdm, subFirm);
		}
		return new HashMap<>();
	}

	protected final Map<String, String> departments(SiteDataModel sdm, SubFirmProfile subFirm, String departmentID,
			AbstractBaseAction action, Map<String, Object> view) {
		return utilBO.departments(sdm, subFirm, departmentID, action);
	}

	/**
	 * Subclasses override this to change how downloads are presented. The value is passed to every
	 * action.service and responseHeader call made here.
	 */
	protected boolean inline() {
		return false;
	}

	protected String getFolder(AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		return XParamUtils.getString("folder", view, "");
	}

	/**
	 * Get DocumentID from requester, throw bad request if DocumentID is empty
	 *
	 * @param action current action of user
	 * @param view   view data from jobconfig
	 * @return DocumentID found
	 */
	protected String getDocumentID(AbstractBaseAction action, Map<String, Object> view) {
		String docID = XParamUtils.getString("docID", view, "");
		// A missing docID records a DOCUMENT_ID_MISSED violation and aborts the request with a
		// WebOSBOException.
		if (!StringUtils.hasLength(docID)) {
			logger.error("DocumentID is required");
			action.getViolation().add(new ViolationDTO("DOCUMENT_ID", "DOCUMENT_ID",
					1, "DOCUMENT_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		return docID;
	}

	/**
	 * Download file to client
	 *
	 * @param file   file to download
	 * @param action current action of user
	 * @return stream signal
	 * @throws WebOSBOException
	 */
	protected final Object service(FileDownloadAction action, File file) throws WebOSBOException {
		return service(action, MimeTypeUtil.getMimeTypeByFile(file), file.getName(), file);
	}

	/**
	 * Download file to client
	 *
	 * @param file     file to download
	 * @param filename file name to show to user
	 * @param contentType content type of file
	 * @param action   current action of user
	 * @return stream signal
	 * @throws WebOSBOException
	 */
	protected final Object service(FileDownloadAction action, String contentType, String filename, File file)
			throws WebOSBOException {
		// The stream is closed in finally, right after action.service returns, so the action must
		// finish reading it before returning. Any failure, including a missing file, becomes a
		// DOWNLOAD_FAIL violation plus a bad request exception.
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
			// A blank content type or filename falls back to a value derived from the file itself.
			if (!StringUtils.hasLength(contentType)) {
				contentType = MimeTypeUtil.getMimeTypeByFile(file);
			}
			if (!StringUtils.hasLength(filename)) {
				filename = file.getName();
			}
			return service(action, contentType, filename, ins);
		} catch (Throwable e) {
			logger.error("Couldn't download file {}", filename, e);
			action.getViolation().add(new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL",
					1, "DOWNLOAD_FAIL"));
			throw new WebOSBOException("Bad request!");
		} finally {
			IOUtils.closeQuietly(ins);
		}
	}

	protected final Object service(FileDownloadAction action, String type, String filename, InputStream ins)
			throws WebOSBOException {
		return action.service(inline(), type, filename, ins);
	}

	/**
	 * Hook for subclasses that write the response themselves. Return true when the response is
	 * written; the default false produces an empty FileServerSignal.
	 */
	protected boolean streamOutput(FileDownloadAction action, boolean inline, String type, String filename)
			throws WebOSBOException {
		return false;
	}

	protected final Object streamOutput(FileDownloadAction action, AbstractBaseFileBO<FileInfoModel> binaryBO,
			boolean inline, FileInfoModel fileDTO) throws WebOSBOException {
		// A null fileDTO yields an empty FileServerSignal.
		if (fileDTO != null) {
			Object media = binaryBO.mediaBuilder(fileDTO);
			// A media object built by binaryBO takes precedence over streaming the stored bytes.
			if (media != null) {
				return media;
			}
			return action.service(inline, fileDTO.getMimetype(), fileDTO.getFile(), new IStreamRead() {// IStreamRead

				@Override
				public void read(OutputStream outputStream) {
					// The content is written only when the action asks the IStreamRead for it, not
					// at the moment this object is built.
					binaryBO.getLast(fileDTO, outputStream);
				}

			});
		}
		return new FileServerSignal("");
	}

	protected final Object streamOutput(String file) {
		// Returns a file server path only when three things hold: the file server is enabled, the
		// name is not an object id, and the name matches the image pattern. In every other case it
		// returns null.
		if (ConfigureLoader.INSTANCE.fileserver() && !CommonUtil.isObjectId(file)
				&& ConfigureLoader.INSTANCE.isMatchedImages(file)) {
			return FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), file);
		}
		return null;
	}

	protected final OutputStream responseOutput(FileDownloadAction action) throws IOException {
		return action.getHttpServletResponse().getOutputStream();
	}

	/**
	 * Write download headers to response.
	 *
	 * @param action      current action of user
	 * @param contentType content type of file to download
	 * @param filename    file name
	 * @throws WebOSBOException
	 */
	protected final void responseHeader(FileDownloadAction action, String contentType, String filename)
			throws WebOSBOException {
		// Headers use the same inline flag as the download itself, together with the cacheable
		// setting.
		action.responseHeader(inline(), cacheable(), contentType, filename);
	}

	/**
	 * Stream file to client through streamOutput.
	 *
	 * @param filename file name to show to user
	 * @param contentType content type of file
	 * @param action   current action of user
	 * @return stream signal
	 * @throws WebOSBOException
	 */
	protected final Object service(FileDownloadAction action, String contentType, String filename)
			throws WebOSBOException {
		OutputStream out = null;
		try {
			// True means the subclass already wrote the response, so a FileStreamSignal is
			// returned instead of a file server one.
			boolean isStreamed = streamOutput(action, inline(), contentType, filename);
			if (isStreamed)
				return new FileStreamSignal();
			return new FileServerSignal("");
		} catch (Throwable e) {
			logger.error("Couldn't download file {}", filename, e);
			action.getViolation().add(new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL",
					1, "DOWNLOAD_FAIL"));
			throw new WebOSBOException("Bad request!");
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Notify an activity of the current user.
	 *
	 * @param verb        str action name like "created", "update"
	 * @param title       str user's activity title
	 * @param actDate     long time
	 * @param display     str activity display
	 * @param description str description
	 * @param blogs       blogs receive activity information
	 * @param action      current action of user
	 * @param view        view data from jobconfig
	 * @throws WebOSBOException
	 */
	protected final void streamActivity(String verb, String title, long actDate, String display, String description,
			List<String> blogs, AbstractBaseAction action, Map<String, String> view) throws WebOSBOException {

		WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class).activityNotify(
				action.getSiteID(), action.getOrganId(), verb, action.getApplication(), action.getPrincipal(),
				action.getAlias(), title, actDate, display, description, blogs, view);
	}

	protected final void globalIndex(String objID, String content, Map<String, String> terms, String title,
			String description, List<String> roles, AbstractBaseAction action, Map<String, String> view)
			throws WebOSBOException {
		// Nothing is indexed unless both objID and content are non-empty; the call simply does
		// nothing otherwise.
		if (StringUtils.hasLength(objID) && StringUtils.hasLength(content)) {
			GlobalMeta global = new GlobalMeta();
			// The page encoding is built only when there is a title or description. In that case
			// view must be non-null, because it is copied into a new HashMap.
			if (StringUtils.hasLength(title) || StringUtils.hasLength(description)) {
				global.setPageBase64(
						ActivityStreamUtil.pageEncodeBuilder(title, description, new HashMap<String, Object>(view)));
			}
			global.setApplication(action.getApplication());
			global.setOrganId(action.getOrganId());
			global.setContent(content);
			global.setCreatedBy(new Date());
			global.setTerms(terms);
			// Null or empty roles are stored as "*", which is the value every bigSearch role
			// filter accepts.
			global.setRoles(CollectionUtils.isEmpty(roles) ? Arrays.asList("*") : roles);
			
			OverrideFactory.INSTANCE.service(FulltextIndexService.class,
					"fulltext-index-search").index(objID, global);
		}
	}

	protected final void bigIndex(String objID, String catName, String content, Map<String, Object> category,
			Map<String, String> terms, String title, String description, List<String> roles, AbstractBaseAction action,
			Map<String, String> view) throws WebOSBOException {
		// Only catName and content are checked here; objID is passed through as given.
		if (StringUtils.hasLength(catName) && StringUtils.hasLength(content)) {
			CategoryMeta global = new CategoryMeta();
			if (StringUtils.hasLength(title) || StringUtils.hasLength(description)) {
				global.setPageBase64(
						ActivityStreamUtil.pageEncodeBuilder(title, description, new HashMap<String, Object>(view)));
			}
			global.setApplication(action.getApplication());
			global.setOrganId(action.getOrganId());
			global.setContent(content);
			global.setCreatedBy(new Date());
			global.setTerms(terms);
			global.setCategory(category);
			global.setRoles(CollectionUtils.isEmpty(roles) ? Arrays.asList("*") : roles);
			OverrideFactory.INSTANCE.service(FulltextIndexService.class,
					"fulltext-index-search").index(objID, catName, global);
		}
	}

	protected final void indexDelete(String objectID) throws WebOSBOException {
		// An empty key means the entry is removed from the global index rather than a category
		// index.
		indexDelete("", objectID);
	}

	protected final void indexDelete(String key, String objectID) {
		if (StringUtils.hasLength(objectID)) {
			// With a key, the delete targets that category index; without one, it targets the
			// global index.
			if(StringUtils.hasLength(key)) {
				OverrideFactory.INSTANCE.service(FulltextIndexService.class,
						"fulltext-index-search").delete(key, objectID);
				
			}else {
				OverrideFactory.INSTANCE.service(FulltextIndexService.class,
						"fulltext-index-search").delete(objectID);
				
			}
		}
	}

	protected final List<String> indexTerm(String text, AbstractBaseAction action, Map<String, Object> view)
			throws WebOSBOException {
		return OverrideFactory.INSTANCE.service(FulltextIndexService.class,
				"fulltext-index-search").indexTerm(text);
	}

	protected final List<String> indexTerm(String index, String text, AbstractBaseAction action, Map<String, Object> view)
			throws WebOSBOException {
		return OverrideFactory.INSTANCE.service(FulltextIndexService.class,
				"fulltext-index-search").indexTerm(index, text);
	}

	/**
	 * Full text query
	 *
	 * @param keyword full text to search in content
	 * @param terms   list terms to search
	 * @param date    created range (from, optional to)
	 * @param action  current action of user
	 * @param view    view data from jobconfig
	 * @return search response
	 */
	protected final QRespone globalSearch(String keyword, Map<String, String> terms, Long[] date,
			AbstractBaseAction action, Map<String, Object> view) throws WebOSBOException {
		Map<String, Object[]> ranges = null;
		// ranges stays null when date is null or empty. Otherwise "created" is searched from
		// date[0], up to date[1] when present.
		if (date != null && date.length > 0) {
			ranges = new HashMap<>();
			ranges.put("created", date);
		}
		// A global search is a bigSearch on the "content" field with no category key and no match
		// terms.
		return bigSearch("", "content", keyword, terms, null, ranges, action, view);
	}

	/**
	 * Full text query
	 *
	 * @param key          key of category
	 * @param postingsType field to search in
	 * @param targetID     value to search in the field
	 * @param terms        terms to match exactly
	 * @param term         values to match
	 * @param interval     range from - to to search on category values
	 * @param action       current action of user
	 * @param view         view data from jobconfig
	 * @return search response
	 */
	protected final QRespone bigSearch(String key, String postingsType, String targetID, Map<String, String> terms,
			Map<String, Object> term, Map<String, Object[]> interval, AbstractBaseAction action,
			Map<String, Object> view) throws WebOSBOException {
		// A blank field or target value returns an empty QRespone without querying the index.
		if (StringUtils.hasLength(postingsType) && StringUtils.hasLength(targetID)) {
			QRequest request = new QRequest();
			// Page size comes from view, with 20 as the default.
			request.withLimit(getPageSize(view, 20));
			request.withOffset(getPageOffset(view));
			request.addHighlighter(postingsType);
			BoolQuery bquery = new BoolQuery(true);
			// Every query is restricted to the organId of the action and must also match targetID
			// on the postings field.
			bquery.add(new MatchQuery("organId", action.getOrganId())).add(new TermQuery(postingsType, targetID));
			if (!CollectionUtils.isEmpty(terms)) {
				for (String tkey : terms.keySet()) {
					String tval = terms.get(tkey);
					if (StringUtils.hasLength(tval)) {
						// Exact terms are matched against the "_string" variant of the field, so
						// key "status" queries "status_string". Empty values are skipped.
						bquery.add(new TermQuery(tkey + "_string", tval));
					}
				}
			}
			if (!CollectionUtils.isEmpty(term)) {
				for (String t : term.keySet()) {
					Object tval = term.get(t);
					if (tval != null) {
						bquery.add(new MatchQuery(t, tval));
					}
				}
			}
			if (!CollectionUtils.isEmpty(interval)) {
				for (String intervalName : interval.keySet()) {
					Object[] range = interval.get(intervalName);
					if (range != null && range.length > 0) {
						// A single-element range is open-ended from its start. Elements after the
						// second are ignored.
						if (range.length == 1) {
							bquery.add(new RangeQuery(intervalName).withFrom(range[0]));
						}else {
							bquery.add(new RangeQuery(intervalName).withFrom(range[0]).withTo(range[1]));
						}
					}
				}
			}
			// The role clause is an OR: a document matches when it carries "*" or any role of the
			// action. With no roles, only "*" documents match.
			if(!CollectionUtils.isEmpty(action.getRoles())) {
				BoolQuery secRole = new BoolQuery(false);
				secRole.add(new MatchQuery("roles", "*"));
				for(String role : (List<String>) (List) action.getRoles()) {
					secRole.add(new MatchQuery("roles", role));
				}
				bquery.add(secRole);
			}else {
				bquery.add(new MatchQuery("roles", "*"));
			}
			request.withQuery(bquery);
			// A category key searches that category index; otherwise the global index is searched.
			if(StringUtils.hasLength(key)) {
				return OverrideFactory.INSTANCE.service(FulltextIndexService.class,
						"fulltext-index-search").search(key, request);
			}else {
				return OverrideFactory.INSTANCE.service(FulltextIndexService.class,
						"fulltext-index-search").search(request);
			}
		}
		return new QRespone();
	}

	/**
	 * Calls the cloud-management REST API for the current site: the firm profile of the site, the
	 * management REST path and the caller's API keys go to the five-argument service hook.
	 */
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		SiteDataModel site = siteProfile();
		FirmProfileModel firm = site == null ? null
				: WebContext.INSTANCE.cache().getBean(FirmProfileBO.class).loadByDomain(site.getFirmContext(), site.getCloudDomain());
		String host = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmRestAPIPath();
		if (firm == null || !StringUtils.hasLength(host))
			throw new WebOSBOException("Cloud management is not available!");
		try {
			Map<String, String> headers = FirmServiceUtil.clientKey(loadOrganization(action), action.getApplication(), action);
			return service(firm, host, headers, action, params);
		} catch (WebOSBOException e) {
			throw e;
		} catch (Exception e) {
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Hook of the services that call the cloud-management REST API at host.
	 */
	protected WebDataService service(FirmProfileModel firm, String host, Map<String, String> headers,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		throw new WebOSBOException("Bad request!");
	}
}
