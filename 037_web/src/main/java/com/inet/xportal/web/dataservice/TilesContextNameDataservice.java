/*
 * Answers the tilesctx/names request with the result of TilesCtxManager.INSTANCE.ctxBuilder(),
 * wrapped in an ObjectWebDataservice. Neither the action nor the request parameters are read.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.tiles.TilesCtxManager;

import java.util.Map;

import javax.inject.Named;

@Named("tilesctxnames")
@XPortalDataService(description = "Tile context service")
@XPortalPageRequest(uri = "tilesctx/names", inherit = true, result = "json-xstream")
public class TilesContextNameDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> request) throws WebOSBOException {
		// ctxBuilder is called on every request, and this class keeps no copy of its result.
		return new ObjectWebDataservice<>(TilesCtxManager.INSTANCE.ctxBuilder());
	}

}
