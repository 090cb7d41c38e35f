/*
 * Serves a file produced by a data service for system/smartview. execute resolves the calling user
 * from an optional token and looks up the data service by name. It then runs the service bean with
 * the user and the requested id. When the result data is a CloudStreamDTO, its stream, MIME type,
 * attachment disposition and a caching flag of true are exposed through the getters. Every early
 * exit returns success with the stream left unset.
 */
package com.inet.xportal.web.action;

import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CloudTokenManager;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.CloudFileViewModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * Download the file.
 * 
 */
@XPortalPageRequest(uri = "system/smartview", dispatch = true, model = "com.inet.xportal.web.model.CloudFileViewModel")
public class CloudViewFileAction extends AbstractBaseAction {

    private static final long serialVersionUID = 4579751556115578116L;

    protected InputStream inputStream;

    private String contentType;

    private String contentDispostion;

    private String allowCaching;

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentDispostion() {
        return contentDispostion;
    }

    public void setContentDispostion(String contentDispostion) {
        this.contentDispostion = contentDispostion;
    }

    public String getAllowCaching() {
        return allowCaching;
    }

    public void setAllowCaching(String allowCaching) {
        this.allowCaching = allowCaching;
    }

    @Override
    public String execute() throws Exception {

        CloudFileViewModel model = (CloudFileViewModel) getModel();
        // A missing service name or id ends the request with no stream.
        if (!StringUtils.hasLength(model.getService()) || !StringUtils.hasLength(model.getId())) {
            return "success";
        }

        // Marks that no user has been found; a request without a token keeps this value and still
        // proceeds.
        String user = "#";

        // resolve the user owning the given token
        if (StringUtils.hasLength(model.getToken())) {
            if (CloudTokenManager.INSTANCE.token().cacheSize() > 0) {
                // Scans every cached token entry for one whose value equals the given token; the
                // first matching key becomes the user.
                for (String key : CloudTokenManager.INSTANCE.token().getKeys()) {
                    if (CloudTokenManager.INSTANCE.token().getItem(key).equals(model.getToken())) {
                        user = key;
                        break;
                    }
                }
            }
            // A token that matches no entry stops the request here.
            if ("#".equals(user)) {
                return "success";
            }
        }

        // An unknown service name ends the request with no stream.
        if (!DataServiceManager.INSTANCE.cache().contains(model.getService())) {
            return "success";
        }

        DataServiceDTO dataServiceDTO = DataServiceManager.INSTANCE.cache().getItem(model.getService());

        DataServiceMarker serviceMarker = (DataServiceMarker) getBean(dataServiceDTO.getClazz());

        Map<String, Object> local = new HashMap<String, Object>();
        // The service bean receives exactly these two values: the resolved user (or #) and the
        // requested id.
        local.put("user", user);
        local.put("id", model.getId());

        WebDataService object = serviceMarker.execution(this, dataServiceDTO, local);

        // Closeable services are added to the web scope's closesvcs list; without a web scope they
        // are not registered.
        if (dataServiceDTO.isCloseable() && getWebScope() != null) {
            getWebScope().getClosesvcs().add((AutoCloseable) serviceMarker);
        }

        // Any other result data leaves the stream, content type and disposition unset.
        if (object != null && object.getData() != null && object.getData() instanceof CloudStreamDTO) {
            CloudStreamDTO cloudStreamDTO = (CloudStreamDTO) object.getData();

            this.inputStream = cloudStreamDTO.getInputStream();
            setContentType(cloudStreamDTO.getMimetype());
            // The file name from the service is placed inside the quotes exactly as given.
            this.setContentDispostion(String.format("attachment; filename=\"%s\"", cloudStreamDTO.getFilename()));
            setAllowCaching(Boolean.TRUE.toString());
        }

        return "success";
    }
}
