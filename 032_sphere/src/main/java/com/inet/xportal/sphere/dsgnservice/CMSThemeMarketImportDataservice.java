/*
 * Takes a zip file handed over by MarketplaceAbstraction and runs it through the upload-based
 * theme import. It wraps the file in a FileUploadAction and executes the service named
 * "cmsdesignthemeimport". The file name comes from the fileName or name parameter. It returns the
 * imported package, or an empty one on failure, and deletes the zip afterwards whether or not the
 * import worked.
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
 * Marketplace item import.
 */
@Named("cmsdesignthememarketimport")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/theme/marketimport", result = "json-xstream")
public class CMSThemeMarketImportDataservice extends MarketplaceAbstraction
{
    /*
     * (non-Javadoc)
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType()
    {
        // Returns an empty type rather than THEME, unlike the other theme marketplace services.
        return "";
    }

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#service(java.io.File,
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(File file, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        // Stays null unless the nested import returns a result; the empty-package fallback below
        // depends on this.
        CMSPackage cmsp = null;
        if (file != null && file.exists() && file.length() > 0)
        {
            // fileName takes precedence over name; if both are absent the name defaults to an
            // empty string.
            String name = XParamUtils.getString("fileName", params);
            if (!StringUtils.hasLength(name))
                name = XParamUtils.getString("name", params, "");
            // mock the upload request.
            FileUploadAction execAction = new FileUploadAction(action);
            // The file is registered under the field "theme" with a MIME type looked up for the
            // zip extension, so the import service's check on the reported type can pass without
            // relying on the given name.
            execAction.fileBuilder(file, "theme", name, MimeTypeUtil.getMimeTypeByExtention("zip"));
            // upload the file and read the returned data.
            try
            {
                // Runs the named service with this action as if a real upload had arrived; a
                // rejected import, a failed cast or any other Throwable is only logged, so errors
                // from the import do not propagate.
                cmsp = (CMSPackage) execAction.serviceExecute("cmsdesignthemeimport", false);
            }
            catch (Throwable e)
            {
                logger.warn("File deploy fail. {}", e);
            }
        }
        // remove zip file.
        if (file != null && file.exists())
            file.delete();
        // On any failure the caller receives a blank package model instead of null.
        if (cmsp == null)
            cmsp = new CMSPackage();
        return new ObjectWebDataservice(cmsp);
    }

}
