/*
 * Deletes one temporary file, named by the uuid parameter, from the doctmp folder under the web
 * path. It then replies with the current time in milliseconds. The same reply comes whether the
 * file was deleted, missing, or the uuid was rejected.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

/**
 * To clear temp. file from local web path. <p/>
 * 
 */
@Named("systemfilecleaner")
@XPortalDataService(description = "System service")
@XPortalPageRequest(uri = "system/filecleaner", result = "json-xstream")
public class SystemFileCleanerDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String uuid = XParamUtils.getString("uuid", params);
        if (StringUtils.hasLength(uuid)) {
            // ObjectId.isValid accepts only a 24-character hex string, so a value with separators
            // or dots is never used as a file name.
            if (ObjectId.isValid(uuid)) {
                File filesoure = new File(FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "doctmp"), uuid);
                if (filesoure.exists()) {
                    // The boolean from delete is not checked, so a failed delete still ends in a
                    // normal reply.
                    filesoure.delete();
                }
            }
        }

        // The timestamp carries no sign of whether a file was removed.
        return new ObjectWebDataservice<Long>(System.currentTimeMillis());
    }

}
