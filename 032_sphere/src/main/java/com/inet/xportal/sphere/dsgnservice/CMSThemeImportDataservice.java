/*
 * Supplies the uploaded zip to the theme import flow of CMSThemeImportAbstraction, whose final
 * service method calls themeMeta, then this themeFile, then themeImport with the returned file. It
 * picks the first non-empty upload whose type contains "zip" and names the package after that
 * upload's file name. If no upload qualifies, it records THEME_FILE_MISSED on the action and
 * throws. The marketplace import also reaches this service by its name, "cmsdesignthemeimport".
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
 * The XPortal service for importing a theme from an uploaded zip file.
 */
@Named("cmsdesignthemeimport")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/import", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CMSThemeImportDataservice extends CMSThemeImportAbstraction
{
    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.sphere.dsgnservice.CMSThemeImportAbstraction#themeFile(com.inet.xportal.sphere.model.CMSPackage
     * , com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected File themeFile(CMSPackage cmsp, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        // The page request declares FileUploadAction as its action, which is why this cast is
        // expected to hold.
        FileUploadAction execAction = (FileUploadAction) action;
        // An empty upload list is rejected before the loop; the violation is recorded on the
        // action first, then the exception aborts the request.
        if (CollectionUtils.isEmpty(execAction.getFileUpload()))
        {
            logger.error("The import file is required.");
            action.getViolation().add(new ViolationDTO("THEME_FILE", "THEME_FILE", 1, "THEME_FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        logger.debug("Upload files {}", execAction.getFileUpload().size());
        // find the first uploaded zip file
        for (int i = 0; i < execAction.getFileUpload().size(); i++)
        {
            File file = execAction.getFileUpload().get(i);
            // Missing or zero-length uploads are skipped rather than failing, so a later upload in
            // the list can still be used.
            if (file != null && file.exists() && file.length() > 0)
            {
                // Type and name are read with the same index i as the file, so the three upload
                // lists must stay aligned.
                String mime = execAction.getFileType(i);
                String name = execAction.getFileName(i);
                // it needs to check the extension name.
                if (!mime.contains("zip"))
                {
                    // When the reported type lacks "zip", the type looked up from the file name
                    // replaces it, but only if the lookup returns something; for example, a file
                    // sent as application/octet-stream is still accepted if its name maps to a zip
                    // type.
                    String mimeType = MimeTypeUtil.getMimeTypeByFile(name);
                    if (StringUtils.hasLength(mimeType))
                        mime = mimeType;
                }
                logger.debug("Import file {} with type {}", name, mime);
                if (mime.contains("zip"))
                {
                    // The package name comes from the upload's file name through
                    // PageUtil.truncateExtension; themeImport then uses it for the
                    // existing-application check and as the prefix of every stored resource.
                    cmsp.setName(PageUtil.truncateExtension(name));
                    return file;
                }
            }
        }
        // Reached when every upload was missing, empty or not a zip; only the first matching
        // upload is ever returned.
        logger.error("The import file is required.");
        action.getViolation().add(new ViolationDTO("THEME_FILE", "THEME_FILE", 1, "THEME_FILE_MISSED"));
        throw new WebOSBOException("Bad request!");
    }
}
