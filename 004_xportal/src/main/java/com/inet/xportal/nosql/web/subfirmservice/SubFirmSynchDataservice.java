/*
 * Handles the subfirm profile synchronize request for a subfirm resolved by the base class. It
 * triggers synchronization through the configured subfirm service using the subfirm's prefix, then
 * reloads that subfirm's data by uuid and returns it as JSON.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("subfirmprofilesynchronize")
@XPortalDataService(roles = {"$sub_admin"}, description = "SubFirm service")
@XPortalPageRequest(uri = "subfirm/profile/synchronize", inherit = true, transaction = true, result = "json-xstream")
public class SubFirmSynchDataservice extends SubFirmBaseAbstraction {
	
	@Override
	protected WebDataService service(SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Synchronization is keyed by prefix and runs before the query, so the data read next is
		// fetched after it.
		ConfigureLoader.INSTANCE.ini().getSubfirmService().synch(subfirm.getPrefix());
		SearchDTO dto = subfirmBO.query(subfirm.getUuid());
		// A null query result is replaced by an empty SearchDTO, so the response still wraps an
		// object.
		if(dto != null) return new ObjectWebDataservice(dto);
		return new ObjectWebDataservice(new SearchDTO<>());
	}

}
