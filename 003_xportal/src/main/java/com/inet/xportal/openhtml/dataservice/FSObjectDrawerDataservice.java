/*
 * Serves an image or object stream by picking a drawer class by name. The request's "type"
 * parameter is matched against the ObjectDrawerAnnotation name of each class listed by
 * Html2PDFUtil.drawClazzs(). The matching class is instantiated with the request parameters, and
 * its imgSrc fills the FileDownloadAction's stream. When no type is given or no drawer matches, an
 * empty CloudStreamDTO is returned instead.
 */
package com.inet.xportal.openhtml.dataservice;

import com.inet.xportal.openhtml.CloudFSObjectDrawer;
import com.inet.xportal.openhtml.utils.Html2PDFUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.ObjectDrawerAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>Data service streaming an object through the drawer registered for its type.</strong> </br>
 * </br>
 *
 */
@Named(value = "cloudfsobjectdrawer")
@XPortalDataService(description = "Rest service")
@XPortalPageRequest(uri = "cloud/fsobjectdrawer", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class FSObjectDrawerDataservice extends DataServiceMarker {

    private static final Logger logger = LoggerFactory.getLogger(FSObjectDrawerDataservice.class);

    /**
     * Finds the drawer whose annotation name matches the given name.
     *
     * @param name
     * @param action
     * @param params
     * @return the drawer instance or null when none matches
     */
    private CloudFSObjectDrawer fsobjectInstance(final String name, final AbstractBaseAction action,
            final Map<String, Object> params) {
        // Scans in the order drawClazzs() returns, and the first class whose annotation name
        // equals the requested name wins. Each listed class is read for its
        // ObjectDrawerAnnotation.
        for (final Class<?> clazz : Html2PDFUtil.drawClazzs()) {
            final ObjectDrawerAnnotation annotation = clazz.getAnnotation(ObjectDrawerAnnotation.class);
            logger.debug("FSObjectDrawer {} with annotation {}", clazz, annotation.name());
            if (annotation.name().equals(name)) {
                // Instantiation is delegated to Html2PDFUtil, which receives the full request
                // parameter map.
                return Html2PDFUtil.fsobjectInstance(clazz, params);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     *      java.util.Map)
     */
    @Override
    protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
            throws WebOSBOException {
        // An empty or missing "type" skips the lookup and goes straight to the empty stream
        // result.
        final String name = XParamUtils.getString("type", params);
        if (StringUtils.hasLength(name)) {
            final CloudFSObjectDrawer draw = this.fsobjectInstance(name, action, params);

            logger.debug("Image {} loaded {}", name, draw);
            if (draw != null) {
                // The cast relies on the page request being routed through FileDownloadAction, as
                // declared in the class annotation. The drawer writes the response stream into
                // that action.
                draw.imgSrc((FileDownloadAction) action, params);
                return new ObjectWebDataservice("SUCCESS");
            }
        }

        return new ObjectWebDataservice(new CloudStreamDTO());
    }
}
