/*
 * Prepares a stored design page for marketplace publishing. It checks the request arguments, loads
 * the page, and rejects pages that have a template ID. It then serializes the page to JSON, zips
 * that into a temporary file in the upload directory, and returns it along with any uploaded
 * files, keyed by name. Each rejection adds one violation to the action and throws
 * WebOSBOException("Bad request!"). It also writes "brief" and "name" into the action's request
 * parameters.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.util.ZipHelper;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Publish dataservice - packs a design page into a zip file for the marketplace
 */
@Named("designcloudformpublish")
@XPortalDataService(roles = "$firm_designer", description = "Cloud Form service")
@XPortalPageRequest(uri = "design/cloudform/publish", 
    inherit = true,
    transaction = true, 
    action = "com.inet.xportal.web.action.FileUploadAction", 
    result = "json-xstream")
public class CloudDesignPublishDataservice extends MarketplaceAbstraction {

    /** DesignPage BO */
    @Inject
    private DesignPageBO designBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#applicationFile(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected Map<String, File> applicationFile(AbstractBaseAction action, Map<String, Object> args) throws WebOSBOException {
        // The arguments are checked in the order application, category, page. The first missing
        // one adds its violation and stops, so at most one violation is added per request.
        String application = XParamUtils.getString("application", args);
        if (!StringUtils.hasLength(application)) {
            logger.error("Application is required");
            action.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION",
                    1, "APPLICATION_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The category is only checked for presence here; its value is not used elsewhere in this
        // method.
        String category = XParamUtils.getString("category", args);
        if (!StringUtils.hasLength(category)) {
            logger.error("Category is required");
            action.getViolation().add(new ViolationDTO("CATEGORY", "CATEGORY",
                    1, "CATEGORY_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        String page = XParamUtils.getString("page", args);
        if (!StringUtils.hasLength(page)) {
            logger.error("Page uuid is required");
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID",
                    1, "PAGEID_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The page argument is treated as the uuid to load; a null result is reported as
        // PAGEID_NOT_FOUND.
        DesignPage pageO = designBO.load(page);
        if (pageO == null) {
            logger.error("Page {} is not found.", page);
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID",
                    1, "PAGEID_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Only pages with an empty template ID can be exported; any page with a non-empty template
        // ID is refused.
        if (StringUtils.hasLength(pageO.getTemplateID())) {
            logger.error("Page {} is not suported to export to the marketplace.", page);
            action.getViolation().add(new ViolationDTO("PAGEID", "PAGEID",
                    1, "PAGEID_NOT_SUPPORTED"));
            throw new WebOSBOException("Bad request!");
        }
        
        // These fields are blanked on the loaded object before serialization, so the published
        // JSON carries no template ID, uuid, content or mcontent.
        pageO.setTemplateID("");
        pageO.setUuid("");
        pageO.setContent("");
        pageO.setMcontent("");
        // "name" receives the application value before urlBuilder converts it, so it keeps the raw
        // input, while "brief" receives the page's name.
        action.getRequestParams().put("brief", pageO.getName());
        action.getRequestParams().put("name", application);
        
        // From here on, the converted value names both the zip entry (value + ".json") and the
        // result key (value + ".zip").
        application = PageUtil.urlBuilder(application);
        FileOutputStream out = null;
        try {
            JSONObject content = JSONObject.fromObject(pageO);
            HashMap<String, byte[]> files = new HashMap<String, byte[]>();
            // String.getBytes() encodes the JSON with the platform default charset.
            files.put(application + ".json", content.toString().getBytes());
            Map<String, File> result = new HashMap<String, File>();
            // The temporary file is named after the page uuid plus ".tmp". Callers see it only
            // through the application + ".zip" key.
            File zipFile = new File(action.getUploadSaveDir(), page + ".tmp");
            out = new FileOutputStream(zipFile);
            IOUtils.write(ZipHelper.ziper(files), out);
            result.put(application + ".zip", zipFile);
            
            // This cast relies on the request being served by FileUploadAction, as the annotation
            // declares. Any other action type would throw a ClassCastException, which is caught
            // below and reported as PAGE_CONTENT_FAIL.
            FileUploadAction fileUpload = (FileUploadAction) action;

            // Uploaded files are keyed by the file name at the same index, and null slots are
            // skipped. Because these puts come after the zip, an upload named exactly application
            // + ".zip" would replace the generated zip in the map.
            for (int i = 0; i < fileUpload.getFileUpload().size(); i++) {
                if (fileUpload.getFileUpload().get(i) != null) {
                    result.put(fileUpload.getFileName(i), fileUpload.getFileUpload().get(i));
                }
            }
            return result;
        } catch (Throwable t) {
            // Every failure in building or collecting the files becomes a single PAGE_CONTENT_FAIL
            // violation; the cause is only logged.
            logger.error("Page content fail. {}", t);
            action.getViolation().add(new ViolationDTO("PAGE_CONTENT", "PAGE_CONTENT",
                    1, "PAGE_CONTENT_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            // The stream is closed on every path. closeQuietly ignores the null left when the
            // FileOutputStream was never created.
            IOUtils.closeQuietly(out);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType() {
        return "HTML_PAGE_DESIGN";
    }

}
