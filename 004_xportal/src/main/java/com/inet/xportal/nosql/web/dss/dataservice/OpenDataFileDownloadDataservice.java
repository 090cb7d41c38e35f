/*
 * Streams a stored file for the opendata/filedownload route by passing the contentID parameter to
 * DSSFileImportBO.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.dss.fileimp.DSSFileImportBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.dataservice.AbstractDownloadDataservice;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * OpenData platform document download data service
 *
 */
@Named("opendatafiledownload")
@XPortalDataService(description = "OpenData service")
@XPortalPageRequest(uri = "opendata/filedownload", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class OpenDataFileDownloadDataservice extends AbstractDownloadDataservice {

    @Inject
    private DSSFileImportBO dssfileBO;

    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The cast through Object compiles whatever the declared type is. At runtime it works only
        // because the page request names FileDownloadAction as the action, and otherwise it throws
        // ClassCastException.
        return new ObjectWebDataservice(dssfileBO.fileDownload((FileDownloadAction) (Object) action, XParamUtils.getString("contentID", params)));
    }

}
