/*
 * Accepts one uploaded file on the open-data import route, builds dataset metadata from the
 * request, and hands the file to one of four import components. The metadata and the file
 * extension decide which component runs. Masdata metadata and unrecognised extensions go to a
 * plain file upload, while json, csv and xls/xlsx files go to a parser through a FileParameterizer
 * that carries the action and metadata. The built metadata is returned as the response, or an
 * empty one when none could be built.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.dss.fileimp.DSSCsvFileImportBO;
import com.inet.xportal.nosql.web.dss.fileimp.DSSExcelFileImportBO;
import com.inet.xportal.nosql.web.dss.fileimp.DSSFileImportBO;
import com.inet.xportal.nosql.web.dss.fileimp.DSSJsonFileImportBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.reader.FileParameterizer;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * openapi upload data import service
 *
 */
@Named("opendatafileimport")
@XPortalDataService(roles = "$firm_dssdata", description = "Data Platform service")
@XPortalOpenApi(path = "opendata/import/{code}/{datasetName}", consumes = "multipart/form-data", produces = "application/json", responseClzz = JSONObject.class)
@XPortalPageRequest(uri = "opendata/fileimport", inherit = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class DataSSFileImportDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(DataSSFileImportDataservice.class);

    @Inject
    private DataSSMetaDataBO metadataBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        // The cast relies on the page request naming FileUploadAction as its action; any other
        // action type would throw ClassCastException here.
        FileUploadAction bizAction = (FileUploadAction) action;

        // Only the first uploaded file is used; an empty upload list and a null first entry both
        // end in the same generic bad request.
        if (CollectionUtils.isEmpty(bizAction.getFileUpload())) {
            logger.error("File is required");
            throw new WebOSBOException("Bad request!");
        }
        File file = bizAction.getFileUpload().get(0);

        if (file == null) {
            logger.error("File is required");
            throw new WebOSBOException("Bad request!");
        }

        String fileName = bizAction.getFileName(0);
        String fileType = bizAction.getFileType(0);

        // When the upload carries no type, it is detected from the file, then defaults to
        // application/unknown, so fileType is never empty below.
        if (!StringUtils.hasLength(fileType)) {
            fileType = MimeTypeUtil.getMimeTypeByFile(file);
            if (!StringUtils.hasLength(fileType))
                fileType = "application/unknown";
        }

        DataSSMetaData md = metadataBO.modelBuilder(action.getOrganId(), action.getRequestParams());
        if (md != null) {
            // The internal flag in the request overrides the metadata's own value. Internal data
            // keeps the $firm_dssdata role as its only tag, and otherwise every tag is removed.
            if (XParamUtils.getBoolean("internal", params, md.isInternal())) {
                md.getTags().clear();
                md.getTags().add(AclManager.INSTANCE.getRole("$firm_dssdata"));
            } else {
                md.getTags().clear();
            }

            String extension = MimeTypeUtil.getExtension(file.getName(), fileType);
            try {
                logger.debug("File extension {}", extension);
                // The checks run in order, so masdata wins over any extension. Because they use
                // endsWith, an extension ending in geojson still takes the json branch.
                if (md.isMasdata()) {
                    DSSFileImportBO dssfileBO = WebContext.INSTANCE.cache().getBean(DSSFileImportBO.class);
                    dssfileBO.uploadFile(bizAction, md.getTags(), file, fileName, fileType);
                } else if (extension.endsWith("json")) {
                    DSSJsonFileImportBO dssjsonBO = WebContext.INSTANCE.cache().getBean(DSSJsonFileImportBO.class);
                    dssjsonBO.parameterizer(new FileParameterizer(bizAction, md));
                } else if (extension.endsWith("csv")) {
                    DSSCsvFileImportBO dsscsvBO = WebContext.INSTANCE.cache().getBean(DSSCsvFileImportBO.class);
                    dsscsvBO.parameterizer(new FileParameterizer(bizAction, md));
                } else if (extension.endsWith("xls") || extension.endsWith("xlsx")) {
                    DSSExcelFileImportBO dssexcelBO = WebContext.INSTANCE.cache().getBean(DSSExcelFileImportBO.class);
                    dssexcelBO.parameterizer(new FileParameterizer(bizAction, md));
                } else {
                    DSSFileImportBO dssfileBO = WebContext.INSTANCE.cache().getBean(DSSFileImportBO.class);
                    dssfileBO.uploadFile(bizAction, md.getTags(), file, fileName, fileType);
                }
            } catch (Throwable e) {
                logger.error("File {} import error.", file.getName(), e);
                throw new WebOSBOException("Bad request!");
            }
        }

        // When no metadata is built nothing is imported, yet the call still succeeds with an empty
        // DataSSMetaData.
        return new ObjectWebDataservice(md != null ? md : new DataSSMetaData());
    }

}
