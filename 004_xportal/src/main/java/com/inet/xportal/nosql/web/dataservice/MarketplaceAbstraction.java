/*
 * Base for admin data services that talk to a remote marketplace; the final service method picks
 * one of four paths from the subclass hooks. An empty loadType means download mode: the
 * "application" uuid is fetched into the upload directory and handed to service(File, ...).
 * Otherwise, if applicationFile returns files, they are posted as a multipart upload with the API
 * key and secret. With no files, the service either lists categories, when serviceCategory is
 * true, or posts a paged summary query. Missing configuration and remote failures in the upload
 * and query paths produce an empty JSON object rather than an error.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.util.MarketplaceUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction class for query on marketplace
 */
public abstract class MarketplaceAbstraction extends DataServiceMarker {

    /**
     * Protected so subclasses log through the same logger.
     */
    protected static final Logger logger = LoggerFactory.getLogger(MarketplaceAbstraction.class);

    /**
     * Supplies the marketplace download path, the API path and the API key and secret read in
     * service.
     */
    @Inject
    private CloudServiceConfigBO cloudCfgBO;

    /**
     * Marketplace application type; empty to download an application
     * 
     * @return type
     */
    protected abstract String loadType();

    /**
     * Category query
     * 
     * @return true to query the categories of the type
     */
    protected boolean serviceCategory() {
        // Default false makes the query path fetch paged summaries instead of the category list.
        return false;
    }

    /**
     * Upload file to market place
     * 
     * @param action AbstractBaseAction
     * @param param parameters
     * @return files
     * @throws WebOSBOException when bad logic
     */
    protected Map<String, File> applicationFile(AbstractBaseAction action, Map<String, Object> param)
            throws WebOSBOException {
        // Null or an empty map means nothing is uploaded, and service falls through to the query
        // paths.
        return null;
    }

    /**
     * Download service to local
     * 
     * @param downloadPath downloadPath path
     * @param uuid UUID model
     * @param action action
     * @param paramMap parameters
     * @return file model
     * @throws WebOSBOException when bad logic
     */
    protected final File marketplaceDownload(String downloadPath, String uuid, AbstractBaseAction action,
            Map<String, Object> paramMap) throws WebOSBOException {
        try {
            // The download target is the upload dir plus the URL-encoded uuid + ".tmp", so repeated
            // requests for the same uuid write to the same path.
            final String encodedUuid = URLEncoder.encode(uuid, "UTF-8");
            File file = new File(action.getUploadSaveDir(), encodedUuid + ".tmp");
            // The uuid goes both into the file name and into the query string, encoded the same
            // way; for example, "a b" becomes "a+b".
            MarketplaceUtils.marketplaceDownload(file, downloadPath, "?uuid=" + encodedUuid);
            return file;
        } catch (Throwable e) {
            // Any Throwable, whether from encoding, the transfer or file access, becomes an
            // APPLICATION_NOT_FOUND violation and a WebOSBOException.
            logger.error("The import url {} is bad path: {}", downloadPath, e);
            action.getViolation().add(new ViolationDTO("APPLICATION_URL", "APPLICATION_URL", 1, "APPLICATION_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Handle the downloaded application file
     * 
     * @param file file parameter
     * @param action action
     * @param paramMap parameters
     * @return null skip program
     * @throws WebOSBOException when bad logic
     */
    protected WebDataService service(File file, AbstractBaseAction action, Map<String, Object> paramMap)
            throws WebOSBOException {
        // service returns this null as the result of a download request unless a subclass
        // overrides this method.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> paramMap)
            throws WebOSBOException {
        final String downloadPath = this.cloudCfgBO.marketplacePath();
        logger.debug("Marketplace path : {}", downloadPath);
        // Without a marketplace path, every mode returns an empty JSON object before any parameter
        // is checked.
        if (!StringUtils.hasLength(downloadPath)) {
            return new ObjectWebDataservice(new JSONObject());
        }
        // An empty type selects download mode; any other value selects upload or query.
        if (!StringUtils.hasLength(loadType())) {
            String uuid = XParamUtils.getString("application", paramMap);
            if (!StringUtils.hasLength(uuid)) {
                logger.error("Application is required");
                action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            // service(File, ...) is reached only when marketplaceDownload returned without
            // throwing.
            return service(marketplaceDownload(downloadPath, uuid, action, paramMap), action, paramMap);
        } else {
            // upload service
            final String uploadPath = this.cloudCfgBO.marketplaceAPIPath();
            logger.debug("Marketplace API path : {}", uploadPath);
            // Upload and query both need the API path; without it an empty JSON object is
            // returned.
            if (!StringUtils.hasLength(uploadPath)) {
                return new ObjectWebDataservice(new JSONObject());
            }
            final Map<String, File> fileMap = applicationFile(action, paramMap);
            // upload file
            if (!CollectionUtils.isEmpty(fileMap)) {
                logger.debug("{} files are upload to market place", fileMap.size());
                // Without both keys, the upload is abandoned with an empty JSON object.
                if (!StringUtils.hasLength(this.cloudCfgBO.marketplaceAPIKey())
                        || !StringUtils.hasLength(this.cloudCfgBO.marketplaceSecretKey())) {
                    // don't have key and secretkey
                    return new ObjectWebDataservice(new JSONObject());
                }
                String path = "";
                // Joins with exactly one slash: a base of "x/" or "x" both give
                // "x/application/upload".
                if (uploadPath.endsWith("/")) {
                    path = uploadPath + "application/upload";
                } else {
                    path = uploadPath + "/application/upload";
                }
                // Form fields sent with the files: the type and both keys always, the name as
                // required, and category, brief, price and version only when given.
                final Map<String, String> param = new HashMap<String, String>();
                param.put("type", loadType());
                param.put("_apikey", this.cloudCfgBO.marketplaceAPIKey());
                param.put("_seckey", this.cloudCfgBO.marketplaceSecretKey());
                logger.debug("Upload path: {}", path);
                final String name = XParamUtils.getString("name", paramMap);
                // A missing name is a client error and raises WebOSBOException rather than
                // returning an empty reply.
                if (!StringUtils.hasLength(name)) {
                    logger.error("Name is required");
                    action.getViolation().add(new ViolationDTO("NAME", "NAME", 1, "NAME_MISSED"));
                    throw new WebOSBOException("Bad request!");
                }
                param.put("name", name);
                // category
                final String category = XParamUtils.getString("category", paramMap);
                if (StringUtils.hasLength(category)) {
                    param.put("category", category);
                }
                // brief
                final String brief = XParamUtils.getString("brief", paramMap);
                if (StringUtils.hasLength(brief)) {
                    param.put("brief", brief);
                }
                // price
                final String price = XParamUtils.getString("price", paramMap);
                if (StringUtils.hasLength(price)) {
                    param.put("price", price);
                }
                // version
                final String version = XParamUtils.getString("version", paramMap);
                if (StringUtils.hasLength(version)) {
                    param.put("version", version);
                }
                logger.debug("Request to server: {}", path);
                try {
                    // The server's reply is returned as the raw string, unlike the query paths,
                    // which parse it as JSON.
                    String value = RestEasy3Util.postMultiPart(path, MultipartEntityBuilder.create(), fileMap, param);
                    return new ObjectWebDataservice(value);
                } catch (Throwable e) {
                    // Any upload failure is reported as an empty JSON object, not as an exception.
                    logger.warn("The service {} fail! {}", path, e);
                    return new ObjectWebDataservice(new JSONObject());
                } finally {
                    // Runs on success and failure alike, deleting each file handed over by
                    // applicationFile; an exception from one delete is swallowed so the others are
                    // still tried.
                    for (String key : fileMap.keySet()) {
                        try {
                            fileMap.get(key).delete();
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
            }
            // Reached when applicationFile gave no files; the query base is the API path plus
            // "cloudapi", joined with one slash as above.
            String path = "";
            if (uploadPath.endsWith("/")) {
                path = uploadPath + "cloudapi";
            } else {
                path = uploadPath + "/cloudapi";
            }
            if (serviceCategory()) {
                // For a type "app", the category URL ends in "cloudapi/category/app", and the
                // reply is parsed as a JSON array.
                path = path + "/category/" + loadType();
                try {
                    String value = RestEasy3Util.getJson(path);
                    logger.debug("Resource query {} with value: {}", path, value);
                    return new ObjectWebDataservice(JSONArray.fromObject(value));
                } catch (Throwable e) {
                    logger.warn("Query {} fail!: {}", path, e);
                    return new ObjectWebDataservice(new JSONObject());
                }
            }
            // Summary URLs follow summary/type/page/size; for example, type "app" with page -1 and
            // size 0 becomes "summary/app/0/20".
            path = path + "/summary/" + loadType();
            int pageNumber = getPageNumber(paramMap);
            if (pageNumber < 0) {
                pageNumber = 0;
            }
            path = path + "/" + pageNumber;
            int pageSize = getPageSize(paramMap);
            if (pageSize <= 0) {
                pageSize = 20;
            }
            path = path + "/" + pageSize;
            // The body carries the optional filters, and category and keyword are added only when
            // non-empty, so an empty object asks for an unfiltered page.
            final JSONObject object = new JSONObject();
            // category
            final String category = XParamUtils.getString("category", paramMap);
            if (StringUtils.hasLength(category)) {
                object.put("category", category);
            }
            final String text = XParamUtils.getString("keyword", paramMap);
            if (StringUtils.hasLength(text)) {
                object.put("keyword", text);
            }
            try {
                String value = RestEasy3Util.postJson(path, object);
                logger.debug("Resource query {} with value: {}", path, value);
                JSONObject jsonObject = JSONUtil.getJSONObject(value);
                // Adds the download base path and a relative image path to the reply, so the
                // client receives them with the results.
                jsonObject.put("marketplacePath", this.cloudCfgBO.marketplacePath());
                jsonObject.put("marketplaceImage", "application/summary/image");
                return new ObjectWebDataservice(jsonObject);
            } catch (Throwable e) {
                // A failed request or an unparsable reply gives an empty JSON object.
                logger.warn("Query {} fail!: {}", path, e);
                return new ObjectWebDataservice(new JSONObject());
            }
        }
    }
}
