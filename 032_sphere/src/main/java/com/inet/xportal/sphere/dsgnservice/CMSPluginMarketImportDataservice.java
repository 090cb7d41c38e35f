/*
 * Takes a file fetched by the shared marketplace service, wraps it as a one-file upload and runs
 * the cmsdesignpluginimport service on it. The temporary file is deleted afterwards. A package is
 * always returned: the imported one, or an empty one when the file was missing or the import
 * failed.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * Imports a plugin file taken from the marketplace
 *
 */
@Named("cmsdesignpluginmarketimport")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/marketimport", transaction = true, result = "json-xstream")
public class CMSPluginMarketImportDataservice extends MarketplaceAbstraction
{
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // An empty type places no package-type restriction on this service.
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#service(java.io.File,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(File tmpFile, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        CMSPackage container = null;
        if (tmpFile != null && tmpFile.exists() && tmpFile.length() > 0)
        {
            // The name comes from "fileName", then "name", then "". The import later uses it,
            // minus its extension, as the package name.
            String fileName = XParamUtils.getString("fileName", params);
            if (!StringUtils.hasLength(fileName))
            {
                fileName = XParamUtils.getString("name", params, "");
            }
            logger.debug("Market plugin import: {}", fileName);
            FileUploadAction subAction = new FileUploadAction(action);
            // Declaring the zip mime type makes the upload pass the import service's zip check
            // regardless of the file name.
            subAction.fileBuilder(tmpFile, "plugin", fileName, MimeTypeUtil.getMimeTypeByExtention("zip"));
            try {
                container = (CMSPackage) subAction.serviceExecute("cmsdesignpluginimport", false);
            }
            catch (Throwable ex)
            {
                // Import failures, violations included, are logged here and do not fail this
                // request.
                logger.warn("File deploy fail. {}", ex);
            }
        }
        // The temporary file is deleted whether the import succeeded or not.
        if (tmpFile != null && tmpFile.exists())
        {
            tmpFile.delete();
        }
        if (container == null)
        {
            // The empty package replaces a null result so the response always carries an object.
            container = new CMSPackage();
        }
        return new ObjectWebDataservice(container);
    }
}
