/*
 * Picks the first non-empty uploaded file that is a zip, names the package after it without the
 * extension, and hands it to the shared import. If no upload qualifies, the request fails with
 * PLUGIN_FILE_MISSED.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.PageUtil;

import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 
 * Chosen imported plugin
 *
 */
@Named("cmsdesignpluginimport")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/import", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CMSPluginImportDataservice extends CMSPluginImportAbstraction
{
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.inet.xportal.sphere.dsgnservice.CMSPluginImportAbstraction#pluginFile(com.inet.xportal.sphere.model.CMSPackage,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected File pluginFile(CMSPackage pagePlugin, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        // Relies on the request being run with FileUploadAction, as the page-request annotation
        // declares.
        FileUploadAction uploader = (FileUploadAction) action;
        if (CollectionUtils.isEmpty(uploader.getFileUpload()))
        {
            logger.error("The import file is required.");
            action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        for (int index =0;  index < uploader.getFileUpload().size(); index++)
        {
            File uploadFile = uploader.getFileUpload().get(index);
            if (uploadFile != null && uploadFile.exists() && uploadFile.length() > 0)
            {
                String fileContentType = uploader.getFileType(index);
                String fileName = uploader.getFileName(index);
                // When the browser-reported type is not a zip type, the type guessed from the file
                // name is used if one is found. For example, "gallery.zip" sent as
                // application/octet-stream can still match by its extension.
                if (!fileContentType.contains("zip"))
                {
                    String matchedMime = MimeTypeUtil.getMimeTypeByFile(fileName);
                    if (StringUtils.hasLength(matchedMime))
                    {
                        fileContentType = matchedMime;
                    }
                }

                logger.debug("Import file {} with type {}", fileName, fileContentType);
                if (fileContentType.contains("zip"))
                {
                    // "gallery.zip" gives the package name "gallery", which the import then uses
                    // for clash checks and path stripping.
                    pagePlugin.setName(PageUtil.truncateExtension(fileName));
                    return uploadFile;
                }
            }
            
        }
        // Reached when every upload is null, empty or not a zip, and reports the same violation as
        // having no upload at all.
        logger.error("The import file is required.");
        action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_FILE_MISSED"));
        throw new WebOSBOException("Bad request!");
    }
}
