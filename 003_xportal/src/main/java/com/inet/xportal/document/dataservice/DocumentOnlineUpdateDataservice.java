package com.inet.xportal.document.dataservice;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * RESTful
 * POST method create new resource. This means if you submit two POST request same resource will be created twice. You should call POST only once.
 * PUT method on the other hand can be safely called multiple times without repeated side effect.
 */
@Named("docxonlineupdate")
@XPortalDataService(roles = "$firm_user", description = "Document online service")
@XPortalPageRequest(uri = "docx/online/update", inherit = true, transaction = true, result = "json-xstream")
public class DocumentOnlineUpdateDataservice extends DocumentOnlineAbstraction {

    /**
     * @see com.inet.xportal.document.dataservice.DocumentOnlineAbstraction#sessionCreate(com.inet.xportal.document.model.ObjectDocument, java.lang.String,
     *      com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected boolean sessionCreate(ObjectDocument doc, String product, AbstractBaseAction action, Map<String, Object> dataservice) {
        return false;
    }

    /**
     * @see com.inet.xportal.document.dataservice.DocumentOnlineAbstraction#service(com.inet.xportal.document.model.ObjectDocument,
     *      com.inet.xportal.nosql.web.model.FileOnlineState,
     *      java.lang.String, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(ObjectDocument doc, FileOnlineState state, String product, AbstractBaseAction action, Map<String, Object> dataservice) throws WebOSBOException {
        return new ObjectWebDataservice(updateAction(doc, state, product, action, dataservice));
    }
}
