/*
 * Handles data-service file import and download for an organisation. uploadFile resolves dataset
 * metadata from the request, stores the file in a folder named after that metadata's uuid, and
 * then saves a dataset record that points at the stored file id. fileDownload hands a non-empty
 * uuid, the file store and the organisation id to the dataset business object.
 */
package com.inet.xportal.nosql.web.dss.fileimp;

import com.inet.xportal.nosql.web.bo.DataSSDatasetBO;
import com.inet.xportal.nosql.web.bo.DataSSMetaDataBO;
import com.inet.xportal.nosql.web.bo.FileBO;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.Document;

/**
 * 数据服务文件导入
 *
 *
 */
@Named("DSSFileImportBO")
public class DSSFileImportBO {

    @Inject
    private FileBO fileBO;

    @Inject
    private DataSSMetaDataBO metadataBO;
    
    @Inject
    private DataSSDatasetBO datasetBO;
    
    /**
     * hasLength is false for both a null and an empty uuid, so either case returns the empty
     * signal.
     */
    public Object fileDownload(FileDownloadAction action, String uuid) {
        if (StringUtils.hasLength(uuid)) {
            return datasetBO.fileDownload(this.fileBO, action.getOrganId(), uuid, action);
        }
      else {
          return new FileStreamSignal();// If no file id is given, an empty stream signal is returned
      }
    }

    /**
     * 上传文件
     */
    public void uploadFile(FileUploadAction action,List<String> tags, File file, String fileUuid, String fileName) {

        // - 获取Schema
        DataSSMetaData metadata = this.metadataBO.modelBuilder(action.getOrganId(), action.getRequestParams());
        // When no metadata can be built from the request, neither the file nor a record is stored,
        // and the call returns without any signal.
        if (metadata != null) {
            // - 上传文件
            FileInfoModel fileModel = this.fileBO.getFileModel(file, fileName, StringUUID.uniqueToken());
            fileModel.setFolder(metadata.getUuid());// the folder where the attachment is stored
            String fileId = this.fileBO.add(file, fileModel);

            Document document = new Document();
            // Tags must be on the metadata before documentBuilder is called, because the metadata
            // object is the only way they reach it here.
            metadata.setTags(tags);
            this.datasetBO.documentBuilder(document, metadata, fileName, fileId, fileUuid);

            // - Persistence
            datasetBO.add(new JSONDB(document));
            
        }
    }

}
