/*
 * Saves, updates, deletes and lists report templates for subclasses, which supply the storage
 * object through getTemplateBO. Each short overload loads the sub firm profile of the current
 * principal and passes it to the fuller overload. Stores and lookups are scoped to the site from
 * reportSiteID, and each result is wrapped in an ObjectWebDataservice. For uploads only the first
 * file is used. Its MIME type comes from the file name's extension when that maps to a type, and
 * otherwise from the type the form sent.
 */
package com.inet.xportal.report.tmplservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.report.bo.ReportTemplateAbstraction;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class ReportAbstractionDataservice<T extends FileDTO> extends BaseReportAbstraction {
    
    /**
     * Ask for specific implementation
     */
    protected abstract ReportTemplateAbstraction<T> getTemplateBO();
    
    protected WebDataService saveReport(ReportTemplate model, FileUploadAction action,
            Map<String, Object> params) throws WebOSBOException {
        
        SubFirmProfile sProfile = loadSubfirm(SecurityUtil.getPrincipal(), action, params);
        return saveReport(sProfile, model, action, params);
    }
    
    /**
     * Throws WebOSBOException when no file was uploaded, after adding a FILE_TEMPLATE_REQUIRED
     * violation so the client also gets a field error.
     */
    protected WebDataService saveReport(SubFirmProfile sProfile, ReportTemplate model,
            FileUploadAction action, Map<String, Object> params) throws WebOSBOException {
        
        if (CollectionUtils.isEmpty(action.getFileUpload())) {
            logger.error("File is required");
            action.getViolation().add(
                    new ViolationDTO("FILE_TEMPLATE", "FILE_TEMPLATE",
                            1, "FILE_TEMPLATE_REQUIRED"));
            throw new WebOSBOException("Bad request!");
        }
        
        File template = action.getFileUpload().get(0);
        
        // let`s prepare the template for DB saving
        String fileFormat = action.getFileType(0);
        String fileName = action.getFileName(0);
        
        if (!StringUtils.hasLength(fileName))
            fileName = template.getName();
        
        // Example: "sales.xlsx" gives extension "xlsx", which is looked up as a MIME type; if the
        // lookup returns nothing, the form's type is put back, and a name with no extension keeps
        // the form's type throughout.
        String ext = FileUtils.getExtension(fileName);
        if (StringUtils.hasLength(ext)) {
            fileFormat = MimeTypeUtil.getMimeTypeByExtention(ext);
            if (!StringUtils.hasLength(fileFormat))
                fileFormat = action.getFileType(0); // taken from form
        }
        
        // A model without a name takes the uploaded file's name, which itself falls back to the
        // stored file's own name.
        if (!StringUtils.hasLength(model.getName()))
            model.setName(fileName);
        
        logger.debug("Save report {} in module {} to database", model.getApplication(), model.getName());
        
        // The site is set on the model before add so that the stored template belongs to the
        // resolved site.
        model.setSite(reportSiteID(action, params));
        String id = getTemplateBO().add(model, template, fileFormat);
        
        // The identifier returned by add becomes the model's uuid, so the caller gets the saved
        // template together with its new ID.
        model.setUuid(id);
        return new ObjectWebDataservice(model);
    }
    
    protected WebDataService updateReport(FileUploadAction action, Map<String, Object> params)
            throws WebOSBOException {
        
        SubFirmProfile sProfile = loadSubfirm(SecurityUtil.getPrincipal(), action, params);
        return updateReport(sProfile, action, params);
    }
    
    /**
     * Requires a "template" parameter naming the stored template and throws, without adding a
     * violation, when it is missing; the "description" parameter is passed along on both update
     * paths.
     */
    protected WebDataService updateReport(SubFirmProfile sProfile, FileUploadAction action,
            Map<String, Object> params) throws WebOSBOException {
        
        String reportLink = XParamUtils.getString("template", params);
        if (!StringUtils.hasLength(reportLink)) {
            logger.error("The report template ID is required");
            throw new WebOSBOException("Bad request!");
        }
        
        String description = XParamUtils.getString("description", params);
        
        File template = null;
        String fileFormat = null;
        String fileName = null;
        String siteID = reportSiteID(action, params);
        
        // With a new file the update also receives the "version" parameter, which defaults to -1
        // when absent; without a file the other update overload is called with a null file, format
        // and name.
        if (!CollectionUtils.isEmpty(action.getFileUpload()) && action.getFileUpload().get(0) != null) {
            
            template = action.getFileUpload().get(0);
            
            fileFormat = action.getFileType(0);
            fileName = action.getFileName(0);
            
            if (!StringUtils.hasLength(fileName))
                fileName = template.getName();
            
            String ext = FileUtils.getExtension(fileName);
            if (StringUtils.hasLength(ext)) {
                fileFormat = MimeTypeUtil.getMimeTypeByExtention(ext);
                if (!StringUtils.hasLength(fileFormat))
                    fileFormat = action.getFileType(0); // taken from form
            }
            
            logger.debug("Update report {} with description {}", reportLink, description);
            
            return new ObjectWebDataservice(getTemplateBO().update(reportLink, siteID, description,
                    template, fileFormat, fileName,
                    XParamUtils.getInteger("version", params, -1)));
        }
        
        return new ObjectWebDataservice(getTemplateBO().update(reportLink, siteID, description,
                template, fileFormat, fileName));
    }
    
    /**
     * Only an uploaded file triggers a store update, which uses the model's own site, description,
     * name and MIME type; without a file the model is returned as given and nothing is written.
     */
    protected WebDataService updateReport(ReportTemplate model, FileUploadAction action)
            throws WebOSBOException {
        
        if (!CollectionUtils.isEmpty(action.getFileUpload()) && action.getFileUpload().get(0) != null) {
            
            File template = action.getFileUpload().get(0);
            String fileFormat = null;
            String fileName = action.getFileName(0);
            if (!StringUtils.hasLength(fileName))
                fileName = template.getName();
            
            if (!StringUtils.hasLength(model.getName()))
                model.setName(fileName);
            
            fileFormat = action.getFileType(0);
            
            String ext = FileUtils.getExtension(fileName);
            if (StringUtils.hasLength(ext)) {
                fileFormat = MimeTypeUtil.getMimeTypeByExtention(ext);
                if (!StringUtils.hasLength(fileFormat))
                    fileFormat = action.getFileType(0); // taken from form
            }
            
            // The model's MIME type is replaced only when one was resolved, so an existing type
            // survives an upload whose type is unknown.
            if (StringUtils.hasLength(fileFormat))
                model.setMimetype(fileFormat);
            
            return new ObjectWebDataservice(getTemplateBO().update(model,
                    model.getSite(), model.getDescription(),
                    template, model.getMimetype(), model.getName()));
        }
        
        return new ObjectWebDataservice(model);
    }
    
    protected WebDataService deleteReport(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        
        SubFirmProfile sProfile = loadSubfirm(SecurityUtil.getPrincipal(), action, params);
        return deleteReport(sProfile, action, params);
    }
    
    /**
     * A "template" parameter deletes that one template. Otherwise "application" together with
     * "module" deletes that module's templates, and "application" alone deletes the whole
     * application's templates. With none of these nothing is removed.
     */
    protected WebDataService deleteReport(SubFirmProfile sProfile, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        
        String reportLink = XParamUtils.getString("template", params);
        String siteID = reportSiteID(action, params);
        
        if (StringUtils.hasLength(reportLink))
            getTemplateBO().remove(reportLink, siteID);
        else {
            String appName = XParamUtils.getString("application", params);
            String moduleName = XParamUtils.getString("module", params);
            if (StringUtils.hasLength(appName)) {
                if (StringUtils.hasLength(moduleName))
                    getTemplateBO().removeByModule(siteID, appName, moduleName);
                else
                    getTemplateBO().removeByApplication(siteID, appName);
            }
        }
        
        // The returned identity carries the template parameter as read, even when the deletion
        // went by application or module.
        return new ObjectWebDataservice(new IdentityDTO(reportLink));
    }
    
    protected WebDataService queryReport(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        
        SubFirmProfile sProfile = loadSubfirm(SecurityUtil.getPrincipal(), action, params);
        return queryReport(sProfile, action, params);
    }
    
    /**
     * The "application", "module" and "type" parameters are passed to the query as filters within
     * the resolved site.
     */
    protected WebDataService queryReport(SubFirmProfile sProfile, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        
        String appName = XParamUtils.getString("application", params);
        String moduleName = XParamUtils.getString("module", params);
        String batchNumber = XParamUtils.getString("type", params);
        
        SearchDTO list = getTemplateBO().query(reportSiteID(action, params), appName, moduleName,
                batchNumber);
        
        // A null query result becomes an empty SearchDTO so that the caller always receives a list
        // object.
        if (list == null)
            list = new SearchDTO();
        
        return new ObjectWebDataservice(list);
    }
    
}
