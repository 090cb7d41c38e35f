package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.PushBinaryBO;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

@Named("unifiedpushmessage")
@XPortalDataService(roles = "$community", description = "Unified push service")
@XPortalPageRequest(uri = "message/upload", inherit = true, postMethod = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class MessageUploadDataservice extends PluginSubfirmAbstraction {

    @Inject
    private PushBinaryBO binaryBO;

    @Override
    protected WebDataService service(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) throws WebOSBOException {

        AckMessageImpl ack = new AckMessageImpl();
        FileUploadAction upload = (FileUploadAction)action;
        // With no uploaded files the ack is returned without a uuid and with only whatever its
        // message map starts with.
        if (!CollectionUtils.isEmpty(upload.getFileUpload())) {
            ack.setUuid(ObjectId.get().toString());
            String shortcutMessage = "";
            String separator = "";
            // The index also selects the matching type and name from the upload action, so the
            // lists are read in step.
            for (int fileCount = 0; fileCount < upload.getFileUpload().size(); fileCount++) {
                File file = upload.getFileUpload().get(fileCount);
                if (file != null) {
                    FileInfoModel fileInfo = ((AbstractBaseFileBO) binaryBO).getFileModel(file,
                            upload.getFileType(fileCount), upload.getFileName(fileCount));
                    fileInfo.setFolder(ack.getUuid());
                    ack.getMessage().put("uuid://" + ((AbstractBaseFileBO) binaryBO).add(file, fileInfo),
                            fileInfo.getFile());
                    // The separator is set only after the first stored file, so names join as
                    // "a.png,b.pdf" without a leading comma; null files add nothing.
                    shortcutMessage = shortcutMessage + separator + fileInfo.getFile();
                    separator = ",";
                }
            }
            // Content and alert are filled with the name list only when the message has no
            // non-empty "content" entry.
            if (!StringUtils.hasLength(ack.getMessage().get("content"))) {
                ack.getMessage().put("content", shortcutMessage);
                ack.getMessage().put("alert", shortcutMessage);
            }
        }
        return new ObjectWebDataservice(ack);
    }
}
