package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.unifiedpush.api.PushFactory;
import com.inet.xportal.unifiedpush.api.PushFactoryManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push service, provide all common services
 */
public abstract class AbstractPushService extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractPushService.class);

    /**
     * Build service implementation
     *
     * @param aba {@link AbstractBaseAction}
     * @param parameters {@link Map}
     * @throws WebOSBOException if any error
     * @return {@link WebDataService} if success
     */
    protected final WebDataService service(AbstractBaseAction aba, Map<String, Object> parameters)
            throws WebOSBOException {
        return service(PushFactoryManager.INSTANCE.service(), aba, parameters);
    }

    /**
     * Build data service implementation by all {@code parameters} for {@link PushFactory}
     *
     * @param service {@link PushFactory}, cannot be null
     * @param aba {@link AbstractBaseAction}, reference object, cannot be null
     * @param parameters {@link Map}
     * @throws WebOSBOException if any error
     * @return {@link WebDataService} if success
     */
    protected abstract WebDataService service(PushFactory service, AbstractBaseAction aba,
            Map<String, Object> parameters) throws WebOSBOException;
}
