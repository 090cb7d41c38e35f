package com.inet.xportal.cms.web.marketplace;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.cms.web.data.AppReferenceDTO;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.util.ApplicationUtils;
import com.inet.xportal.cms.web.util.SiteMenuUtil;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This is an abstraction class to load the application summary before the service is initiated.
 * The loaded application is passed on to the service.
 */
public abstract class ApplicationSummaryAbstraction extends MarketPlaceAbstraction {
    
    /**
     * Used both for the application lookups and, through its binary BO, for storing uploaded
     * files.
     */
    @Inject
    protected ApplicationSummaryBO appBO;

    /**
     * Initiate a specific service with a loaded ApplicationSummary.
     * 
     * @param _comunity The community
     * @param _tanent The tenant of application
     * @param _application The loaded application
     * @param action The caller action
     * @param requestParams a map with all parameters
     * @return the initiated service
     * @throws WebOSBOException
     */
    protected abstract WebDataService service(CMSFirm _comunity, OrganizationDTO _tanent, ApplicationSummary _application, AbstractBaseAction action, Map<String, Object> requestParams) throws WebOSBOException;

    /**
     * Final, so every market place service first runs applicationLoad. That call throws instead of
     * returning null, so the abstract overload always gets a loaded application.
     */
    @Override
    protected final WebDataService service(CMSFirm comunity, OrganizationDTO tanent, AbstractBaseAction action,
                                           Map<String, Object> requestParams) throws WebOSBOException {
        // The application is loaded before the subclass service runs. A missing or unknown
        // application ends the request here with a WebOSBOException.
        return service(comunity, tanent, applicationLoad(comunity, tanent, action, requestParams), action, requestParams);
    }

    /**
     * Try to load an application by uuid first, otherwise try to load an application by package id,
     * It validates if the application exists.
     * If the loading process does not work then an WebOSBOException is raised.
     * <li>param uuid :The application's asserted uuid in data base</li>
     * <li>param packageId :The application's asserted package id in data base</li>
     * 
     * @param _comunity The community
     * @param _tanent The tenant of application
     * @param action The caller action
     * @param requestParams a map with all parameters
     * @return the loaded ApplicationSummary by uuid or package id
     * @throws WebOSBOException
     */
    protected ApplicationSummary applicationLoad(CMSFirm _comunity, OrganizationDTO _tanent, AbstractBaseAction action,
                                                 Map<String, Object> requestParams) throws WebOSBOException {
        ApplicationSummary _application = null;
        // The uuid wins. The package id is read only when the uuid is empty.
        String uuid = XParamUtils.getString("uuid", requestParams);
        if (StringUtils.hasLength(uuid)) {
            _application = appBO.loadByOwner(uuid, getOwnerId(_tanent));
        } else {
            // This violation is provisional. It stays on the action only if the package id is also
            // missing, because line 94 clears it once a lookup has run.
            action.getViolation().add(new ViolationDTO("APPLICATION_ID", "APPLICATION_ID", 2, "APPLICATION_ID_MISSED"));
            String packageId = XParamUtils.getString("packageId", requestParams);
            if (StringUtils.hasLength(packageId)) {
                logger.debug("Load application by package id: {} and owner id: {}", packageId, getOwnerId(_tanent));
                _application = appBO.loadByPackageOwner(packageId, getOwnerId(_tanent));
            } else {
                // Both ids missing leaves two violations: APPLICATION_ID_MISSED and
                // PACKAGE_ID_MISSED.
                action.getViolation().add(new ViolationDTO("PACKAGE_ID", "PACKAGE_ID", 1, "PACKAGE_ID_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
        }
        // Clears every violation on the action, including any added before this method was called,
        // not only the provisional one.
        action.getViolation().clear();
        // Either lookup may return null. Both cases are reported as APPLICATION_NOT_FOUND.
        if (_application == null) {
            logger.error("Application is not found.");
            action.getViolation().add(new ViolationDTO("APPLICATION_ID", "APPLICATION_ID", 1, "APPLICATION_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return _application;
    }

    /**
     * Check if the ApplicationSummary contains a defined tabgroup.
     * The tabgroup is searched in the menu management by site.
     * If the searching does not in any tabgroup found then an WebOSBOException is raised.
     * <li>tabgroup :The application's tabgroup</li>
     * 
     * @param _comunity The community
     * @param _application The loaded application summary
     * @param action The caller action
     * @param requestParams a map with all parameters
     * @throws WebOSBOException
     */
    protected final void tabgroupVerify(CMSFirm _comunity, ApplicationSummary _application, AbstractBaseAction action,
                                        Map<String, Object> requestParams) throws WebOSBOException {
        // An application without a tabgroup skips the check entirely and is left unchanged.
        if (StringUtils.hasLength(_application.getTabgroup())) {
            SearchDTO tabgroup = SiteMenuUtil.tabGrpoup(action.getSiteID(),
                    getCMSPrefix(_comunity),
                    getLanguage(action, requestParams), _application.getTabgroup());
            // A null search result and an empty one are both treated as an undefined tabgroup.
            if (tabgroup == null || tabgroup.getTotal() <= 0) {
                logger.error("Application tabgroup {} is not defined.", _application.getTabgroup());
                action.getViolation().add(new ViolationDTO("TAB_GROUP", "TAB_GROUP", 1, "TAB_GROUP_NOT_DEFINED"));
                throw new WebOSBOException("Bad request!");
            }
            // adjust the application by the found tabgroup
            SiteMenuUtil.tabgroupAdjustment(_application, false, tabgroup);
        }
    }

    /**
     * Simple increment the download.
     * 
     * @param _application The loaded application summary
     * @param action The caller action
     * @param requestParams a map with all parameters
     * @throws WebOSBOException
     */
    protected final void UpdateDownload(ApplicationSummary _application, AbstractBaseAction action,
                                        Map<String, Object> requestParams) throws WebOSBOException {
        // Only the given object changes. This method saves nothing, so the caller must persist the
        // new count.
        _application.setDownload(_application.getDownload() + 1);
    }

    /**
     * Replace the authors of the application with the ones given by the author parameter.
     * If the parameter is no valid json, it is stored as a single author.
     * 
     * @param _application The loaded application summary
     * @param action The caller action
     * @param requestParams a map with all parameters
     */
    @SuppressWarnings("unchecked")
    protected final void AuthorUpdate(ApplicationSummary _application, AbstractBaseAction action,
                                      Map<String, Object> requestParams) {
        String authJson = XParamUtils.getString("author", requestParams);
        // An absent or empty author parameter keeps the current authors. Any other value replaces
        // them all.
        if (StringUtils.hasLength(authJson)) {
            // reset
            _application.getAuthors().clear();
            try {
                // Wrapping the value as {items: ...} lets a single parse accept an array or one
                // object. For example, [{"code":"u1","name":"Ann"}] adds one author, u1 -> Ann. A
                // value that parses to neither leaves the author list empty.
                Object authors = JSONObject.fromObject("{items:" + authJson + "}").get("items");
                if (authors instanceof JSONArray) {
                    JSONArray auth = (JSONArray) authors;
                    int size = auth.size();
                    for (int i = 0; i < size; i++) {
                        AuthorUpdate(_application, auth.getJSONObject(i));
                    }
                } else if (authors instanceof JSONObject) {
                    AuthorUpdate(_application, (JSONObject) authors);
                }
            } catch (Throwable e) {
                PairValueDTO pv = new PairValueDTO();
                pv.setName(authJson);
                pv.setValue(authJson);
                _application.getAuthors().add(pv);
            }
        }
    }

    /**
     * Add an author to the application if it has a code and a name.
     * 
     * @param _application The loaded application summary
     * @param author the json object contains the name and the value of an author
     */
    private void AuthorUpdate(ApplicationSummary _application, JSONObject author) {
        // Entries lacking either "code" or "name" are skipped without any error.
        if (author.has("code")) {
            PairValueDTO pv = new PairValueDTO();
            pv.setName(author.getString("code"));
            if (author.has("name")) {
                pv.setValue(author.getString("name"));
                _application.getAuthors().add(pv);
            }
        }
    }

    /**
     * Update an array with related application references.
     * 
     * @param _application The loaded application summary
     * @param action The caller action
     * @param requestParams a map with all parameters
     */
    @SuppressWarnings("unchecked")
    protected final void ReferenceUpdate(ApplicationSummary _application, AbstractBaseAction action,
                                         Map<String, Object> requestParams) {
        String referenceJson = XParamUtils.getString("reference", requestParams);
        if (StringUtils.hasLength(referenceJson)) {
            // Unlike AuthorUpdate, a parse error here is not caught and propagates to the caller.
            Object references = JSONObject.fromObject("{items:" + referenceJson + "}").get("items");
            if (references instanceof JSONArray) {
                JSONArray references2 = (JSONArray) references;
                int size = references2.size();
                // An empty array clears all references. A non-empty array only changes the codes
                // it mentions and leaves other references in place.
                if (size <= 0) {
                    _application.getReferences().clear();
                } else {
                    for (int i = 0; i < size; i++) {
                        ReferenceUpdate(_application, references2.getJSONObject(i));
                    }
                }
            } else if (references instanceof JSONObject) {
                ReferenceUpdate(_application, (JSONObject) references);
            }
        }
    }

    /**
     * Remove the reference with the given code and add it again if a subject is given.
     * 
     * @param _application The loaded application summary
     * @param reference the json object contains the attributes of a free or paid product.
     */
    private void ReferenceUpdate(ApplicationSummary _application, JSONObject reference) {
        if (reference.has("code")) {
            AppReferenceDTO rpv = new AppReferenceDTO();
            rpv.setUuid(reference.getString("code"));
            // Removal happens first. An entry with a code but no subject therefore deletes that
            // reference, and one with a subject replaces it.
            _application.getReferences().remove(rpv);
            if (reference.has("subject")) {
                rpv.setSubject(reference.getString("subject"));
                // json-lib getString throws when a key is missing. With a subject present, all of
                // brief, category, logoCode, price, publisher and type are required. If one is
                // missing, the old reference has already been removed and the new one is not
                // added.
                rpv.setBrief(reference.getString("brief"));
                rpv.setCategory(reference.getString("category"));
                rpv.setLogoCode(reference.getString("logoCode"));
                rpv.setPrice(reference.getString("price"));
                rpv.setPublisher(reference.getString("publisher"));
                rpv.setType(reference.getString("type"));
                _application.getReferences().add(rpv);
            }
        }
    }

    /**
     * Find and upload the files stored at the action into the store application zip.
     * 
     * @param _application The loaded application
     * @param action The caller action
     * @throws WebOSBOException
     */
    protected final void ApplicationUpload(ApplicationSummary _application,
                                           FileUploadAction action) throws WebOSBOException {
        if (!CollectionUtils.isEmpty(action.getFileUpload())) {
            // getFileUpload, getFileType, getFileName and getFileUploadName are read by the same
            // index i, so they must stay aligned.
            for (int i = 0; i < action.getFileUpload().size(); i++) {
                File file = action.getFileUpload().get(i);
                logger.debug("File {} is uploading...", file);
                // Null slots are skipped, but the index still advances, so the lists stay aligned.
                if (file != null) {
                    String fType = action.getFileType(i);
                    String fName = action.getFileName(i);
                    String fUpName = action.getFileUploadName().get(i);
                    // Without a supplied file name, the uploaded file's own name is used.
                    if (!StringUtils.hasLength(fName)) {
                        fName = file.getName();
                    }
                    ApplicationUtils.ApplicationUpload(appBO.getBinaryBO(), _application,
                            action.getUploadSaveDir(), fName, fUpName, fType, file);
                }
            }
        }
    }

    /**
     * Upload separated file with an resource entry from core file.
     * 
     * @param json the json object naming the resource entry and its attributes
     * @param fileUploadDir the core file to read the resource entry from
     * @param multiFileServiceApi the service to execute the upload with
     * @param FileType the application type
     * @param version the default version
     * @param publisher the default publisher
     * @param author the default author
     * @param action The caller action
     * @return the imported application, or null if nothing was imported
     * @throws WebOSBOException
     */
    protected final ApplicationSummary FileImport(JSONObject json, File fileUploadDir,
                                                  String multiFileServiceApi,
                                                  String FileType, String version, String publisher, String author,
                                                  AbstractBaseAction action) throws WebOSBOException {
        ApplicationSummary _application = null;
        FileOutputStream os = null;
        // Without a "file" entry nothing is imported, and null is returned.
        if (json.has("file")) {
            String resourceId = json.getString("file");
            logger.debug("File {} import", resourceId);
            // A unique token names the temporary zip, so concurrent imports into the same upload
            // dir do not overwrite each other.
            File resourceFile = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".zip");
            try {
                os = new FileOutputStream(resourceFile);
                ResourceArchive.resourceBinaryReader(os, fileUploadDir, resourceId);
                // The stream is closed before the size check so the written bytes are on disk when
                // length() is read.
                IOUtils.closeQuietly(os);
                // An empty or missing archive entry is not an error. The method then returns null.
                if (resourceFile.exists() && resourceFile.length() > 0) {
                    logger.debug("Upload file size: {}", resourceFile.length());
                    FileUploadAction uploadAction = new FileUploadAction(action);
                    // The last path segment becomes the uploaded file name. For example,
                    // "apps/demo/app.zip" gives "app.zip".
                    String[] names = resourceId.split("/");
                    uploadAction.fileBuilder(resourceFile, "", names[names.length - 1],
                            "application/zip");
                    // The caller's parameters are copied first, so the values put after this line
                    // override any parameters of the same name.
                    uploadAction.getRequestParams().putAll(action.getRequestParams());
                    uploadAction.getRequestParams().put("type", FileType);
                    // Values from the json entry win over the method's defaults. Price, category
                    // and brief have no default and become "" when absent.
                    uploadAction.getRequestParams().put("version", getJsonString(json, "version", version));
                    uploadAction.getRequestParams().put("publisher", getJsonString(json, "publisher", publisher));
                    uploadAction.getRequestParams().put("author", getJsonString(json, "author", author));
                    uploadAction.getRequestParams().put("price", getJsonString(json, "price"));
                    uploadAction.getRequestParams().put("category", getJsonString(json, "category"));
                    uploadAction.getRequestParams().put("brief", getJsonString(json, "brief"));
                    _application = (ApplicationSummary) uploadAction.serviceExecute(multiFileServiceApi, false);
                }
            } catch (Throwable e) {
                logger.error("File import {} is bad format", resourceId, e);
                action.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_BAD_FORMAT"));
                throw new WebOSBOException("Bad request!");
            } finally {
                IOUtils.closeQuietly(os);
                if (resourceFile.exists()) {
                    resourceFile.delete();
                }
            }
        }
        return _application;
    }

    /**
     * Return a json string value, or the default value if it is empty
     * 
     * @param json the json object
     * @param paramName the name of the value
     * @param defaultVal the default value
     * @return the value or the default value
     */
    protected final String getJsonString(JSONObject json, String paramName, String defaultVal) {
        String val = getJsonString(json, paramName);
        // An empty string counts as missing, so "" in the json also yields the default.
        if (!StringUtils.hasLength(val)) {
            val = defaultVal;
        }
        return val;
    }

    /**
     * Return a json string value
     * 
     * @param json the json object
     * @param paramName the name of the value
     * @return the value, or an empty string if it is missing
     */
    protected final String getJsonString(JSONObject json, String paramName) {
        String val = "";
        // A null json object gives "" rather than an exception.
        if (json != null && json.has(paramName)) {
            val = json.getString(paramName);
        }
        return val;
    }

}
