/*
 * Sets the home page default for the application and returns the stored default. When a page
 * parameter is given, the page is first checked to exist in the page business object under the
 * given module, or under the global marker when no module is sent. Only then is the default
 * changed. The current default is read back in every case, and an empty model is returned when
 * none is stored.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.PageBO;
import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("homepageassigned")
@XPortalPageRequest(uri = "homepage/assigned", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Homepage service")
public class HomePageAssignedDataservice extends DataServiceMarker {

	@Inject
	private PairValueBO pairBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		String pageUUID = XParamUtils.getString("page", xViewParam);
		String moduleUUID = XParamUtils.getString("module", xViewParam);
		if (StringUtils.hasLength(pageUUID)) {
			if (!StringUtils.hasLength(moduleUUID)) {
				// global module marker
				moduleUUID = "_##";
			}
			PageBO pageBO = WebContext.INSTANCE.cache().getBean(PageBO.class);
			if (pageBO.loadByKey(WebContext.INSTANCE.cache().getApplication(), pageUUID, moduleUUID) != null) {
				// A global page is stored by its page uuid alone; a module page is stored as the
				// URI built from the module and page uuids.
				if ("_##".equals(moduleUUID)) {
					pairBO.HomeDefault(pageUUID);
				} else {
					pairBO.HomeDefault(PageUtil.makeURI(moduleUUID, pageUUID));
				}
			}
		}
		PairValueModel model = pairBO.HomeDefault();
		if (model == null) {
			model = new PairValueModel();
		}
		return new ObjectWebDataservice(model);
	}

}
