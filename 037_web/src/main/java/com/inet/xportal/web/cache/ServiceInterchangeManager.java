/*
 * Maps a type and expression pair to an InterchangeServiceDTO and runs the named service through
 * the calling action. The inner cache keys each entry as type + "://" + express. invoke looks up
 * the entry, calls action.serviceExecute with its service name, and returns the result as the
 * requested class, either directly or by converting it through JSON.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.InterchangeServiceDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;

import org.apache.shiro.util.StringUtils;

public enum ServiceInterchangeManager {
    INSTANCE;
    private final ServiceInterchangeCacheManager instance;

    ServiceInterchangeManager() {
        instance = new ServiceInterchangeCacheManager();
    }

    public ServiceInterchangeCacheManager service() {
        return instance;
    }

    /**
     * Returns null when no entry is registered, when the service returns null, or when the JSON
     * form is empty; a failed JSON conversion is rethrown as WebOSBOException.
     */
    public <T> T invoke(AbstractBaseAction action, String type, String express, Class<T> clazz) throws WebOSBOException {
        InterchangeServiceDTO interchangeDTO = service().getItem(type, express);
        if (interchangeDTO != null) {
            Object invokeResult = action.serviceExecute(interchangeDTO.getServiceName());
            if (invokeResult != null) {
                if (clazz.isInstance(invokeResult)) {
                    return (T) invokeResult;
                } else {
                    // convert through JSON when the result is not of the requested type
                    String value = JSONUtils.toString(invokeResult);
                    if (StringUtils.hasLength(value)) {
                        try {
                            return JSONUtils.toObject(value, clazz);
                        } catch (Exception e) {
                            throw new WebOSBOException("Error:", e);
                        }
                    }
                }
            }
        }
        return null;
    }

    public class ServiceInterchangeCacheManager extends LocalCacheManager<InterchangeServiceDTO> {

        private ServiceInterchangeCacheManager() {
            super("service-interchange");
        }

        public void setItem(String type, String express, InterchangeServiceDTO value) {
            super.setItem(type + "://" + express, value);
        }

        public InterchangeServiceDTO getItem(String type, String express) {
            if (contains(type + "://" + express)) {
                return super.getItem(type + "://" + express);
            }
            return null;
        }
    }
}
