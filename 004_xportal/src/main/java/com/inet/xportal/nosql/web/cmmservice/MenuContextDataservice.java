/*
 * Turns the menu models allowed for the user into JSON menu entries for the client. Models whose
 * UUID the user has listed under the "MENU" context are left out. So are models whose template has
 * no registered page. Each remaining entry carries its page URI, region, module and description.
 * When the model's named service runs successfully and returns values, the entry also carries
 * those values as "elements".
 */
package com.inet.xportal.nosql.web.cmmservice;

import com.inet.xportal.nosql.web.bo.UserContextBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.template.DataSvcContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("usermenucontext")
@XPortalDataService(roles = "$community", description = "Menu service")
@XPortalPageRequest(uri = "usermenu/context", inherit = true, result = "json-xstream")
public class MenuContextDataservice extends MenuSystemAbstraction {

	private static final Logger log = LoggerFactory.getLogger(MenuContextDataservice.class);

	@Inject
	private UserContextBO contextBO;

	@Override
	protected WebDataService service(String username, SearchDTO<TWPDataModel> models, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// A null or empty model set goes straight to the empty SearchDTO at the end.
		if (models != null && models.getTotal() > 0) {
			List<Object> listitems = new ArrayList<Object>();
			// These UUIDs act as an exclusion list for the current user; a null or empty list
			// excludes nothing.
			List<String> uuuid = contextBO.elements(username, "MENU");
			for (TWPDataModel model : models.getItems()) {
				if (!CollectionUtils.isEmpty(uuuid) && uuuid.contains(model.getUuid()))
					continue;
				// The page is looked up by the model's template; templates without a page produce
				// no menu entry.
				PageDTO pageDTO = PageManager.INSTANCE.getPageID(model.getTemplate());
				if (pageDTO != null) {
					JSONObject json = new JSONObject();
					json.put("pageUri", pageDTO.getPageURI());
					json.put("application", model.getRegion());
					json.put("module", model.getModule());
					json.put("brief", model.getDescription());
					// A failing service only drops "elements"; the entry is still added with its
					// other fields.
					try {
						DataSvcContext context = new DataSvcContext(model.getRegion());
						Map<String, Object> elements = action.serviceExecute(model.getName(), context);
						if (!CollectionUtils.isEmpty(elements)) {
							json.put("elements", elements.values());
						}
					} catch (Throwable e) {
						log.warn("Data menu {} fail.", model.getName(), e);
					}
					listitems.add(json);
				}
			}
			// The total is the count of entries actually kept, not the size of the incoming model
			// set.
			return new ObjectWebDataservice(new SearchDTO<Object>(listitems, listitems.size()));
		}
		return new ObjectWebDataservice(new SearchDTO<TWPDataModel>());
	}

}
