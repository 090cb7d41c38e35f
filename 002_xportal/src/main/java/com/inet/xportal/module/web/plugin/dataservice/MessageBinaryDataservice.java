package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.module.web.bo.PushBinaryBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushbinary")
@XPortalDataService(roles = "$community", description = "Unified service")
@XPortalPageRequest(uri = "message/binary", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
public class MessageBinaryDataservice extends PluginSubfirmAbstraction {

    @Inject
    private PushBinaryBO binaryBO;
    @Inject
    private MessageOfflineBO messageBO;

    /**
     * Returns false when binaryBO has no record for fileUUID, and true once the action has been
     * set up; the uuid argument is not used.
     */
    @Override
    protected final boolean streamOutput(final FileDownloadAction action, final boolean inline, String uuid,
            String fileUUID) throws WebOSBOException {
        final FileInfoModel fileDTO = binaryBO.load(fileUUID);
        if (fileDTO != null) {
            // The anonymous reader captures the final fileDTO, and getLast writes the content only
            // when read is called with the response stream.
            action.service(inline, fileDTO.getMimetype(), fileDTO.getFile(), new IStreamRead() {

                @Override
                public void read(final OutputStream outputStream) {
                    binaryBO.getLast(fileDTO, outputStream);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected WebDataService service(SiteDataModel siteModel, SubFirmProfile firmModel, AbstractBaseAction action,
            Map<String, Object> param) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", param);
        if (!StringUtils.hasLength(uuid)) {
            // A missing message id yields an empty FileServerSignal rather than an exception; the
            // same holds for a missing or unmatched file key below.
            return new ObjectWebDataservice(new FileServerSignal(""));
        }

        String fileUUID = XParamUtils.getString("uploadID", param);
        if (!StringUtils.hasLength(fileUUID)) {
            return new ObjectWebDataservice(new FileServerSignal(""));
        }
        String userid = SecurityUtil.getPrincipal();

        if (messageBO.loadByID(uuid, firmMemberDTO(siteModel, firmModel, userid, action, param)).getMessage()
                .containsKey(fileUUID)) {
            if (fileUUID.startsWith("uuid://")) {
                fileUUID = fileUUID.substring(7);
            }
            // The stripped file id is passed as both the uuid and fileUUID arguments of the
            // inherited overload.
            return new ObjectWebDataservice(service((FileDownloadAction)action, fileUUID, fileUUID));
        }
        return new ObjectWebDataservice(new FileServerSignal(""));
    }
}
