/*
 * Serves the image for an application logo request, with fallbacks in a fixed order. A stored
 * binary looked up by the "code" parameter wins. Failing that, it points to the default app.png on
 * the configured file server, then to the static server path. Only if neither is set does it
 * return an empty stream signal.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSAssetFileBO;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("applicationlogoview")
@XPortalDataService(description = "Application service")
@XPortalPageRequest(uri = "application/logoview", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class ApplicationLogoDataservice extends DataServiceMarker {
    @Inject
    private CMSAssetFileBO fileBO;

    @Override
    protected final WebDataService service(AbstractBaseAction action,Map<String, Object> sysdataMap) throws WebOSBOException {
        // /application/logoview/{code}
        CMSBinaryModel metadata = null;
        // An absent or empty code skips the lookup, so metadata stays null and control falls
        // through to the default image.
        String code = XParamUtils.getString("code", sysdataMap);
        if (StringUtils.hasLength(code)) {
            metadata = fileBO.loadByCode(code);
        }
        if (metadata != null) {
            // The cast depends on the page request annotation naming FileDownloadAction as the
            // action class for this URI.
            return  new ObjectWebDataservice( fileBO.viewImage(metadata,(FileDownloadAction) action));
        }
        if(ConfigureLoader.INSTANCE.fileserver())
        {
            // This is checked before the static server, so a configured file server takes
            // precedence.
            return  new ObjectWebDataservice(new FileServerSignal(FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), "images/app.png")));
        }
        if (WebContext.INSTANCE.cache().staticServer()) {
            return  new ObjectWebDataservice(new FileServerSignal( "/images/app.png"));
        }
        // This is the last resort when no logo, file server or static server applies.
        return  new ObjectWebDataservice(new FileStreamSignal());
    }
}
