/*
 * Returns as JSON the procedure list of the organisation in the request's firm model. Its single
 * step queries FirmProcedureBO by that organisation ID and wraps the result for the
 * onegate/formlist page request.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * <p>
 * DeptUIFormListDataservice class.
 * </p>
 */
@Named("onegateformlist")
@XPortalDataService(description = "Procedure Material service")
@XPortalPageRequest(uri = "onegate/formlist", inherit = true, result = "json-xstream")
public class DeptUIFormListDataservice extends DeptBaseAbstraction {
    @Inject
    protected FirmProcedureBO firmProdBO;

    /** {@inheritDoc} */
    @Override
    protected WebDataService service(FirmRegisterDTO model, FirmProfileModel profile, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // A null query result is replaced by an empty SearchDTO, so the response always holds a
        // search object rather than null.
        SearchDTO response = this.firmProdBO.queryByOrganId(model.getOrganiId());
        return new ObjectWebDataservice(response == null ? new SearchDTO() : response);
    }

}
