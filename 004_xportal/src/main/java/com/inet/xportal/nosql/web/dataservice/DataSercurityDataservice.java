/*
 * Reports the rights registered in SQLMagicBase's shared owner map. Each entry becomes one JSON
 * object holding its category, its rights and the cached application name. rights is exposed on
 * its own and also backs the system/datasecurity service, which wraps its list.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.SQLMagicBase;
import com.inet.xportal.nosql.web.data.RightDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

@Named("systemdatasecurity")
@XPortalDataService(description = "Data Security service", roles = "$firm_user")
@XPortalPageRequest(uri = "system/datasecurity", inherit = true, result = "json-xstream")
public class DataSercurityDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ListWebDataservice(this.rights());
	}
	
	@SuppressWarnings("deprecation")
	@ExposeAnnotation
	public List<JSONObject> rights() {
		List<JSONObject> datas = new ArrayList<JSONObject>();
		// An unset or empty map gives an empty list.
		if (!CollectionUtils.isEmpty(SQLMagicBase.ownerMap)) {
			Enumeration<String> keys = SQLMagicBase.ownerMap.keys();
			while (keys.hasMoreElements()) {
			    String key = keys.nextElement();
			    RightDTO rd = SQLMagicBase.ownerMap.get(key);
			    // Entries whose value or owner array is null are skipped.
			    if (rd != null && rd.getOwner() != null) {
			    	JSONObject data = new JSONObject();
			    	// The owner array needs at least three elements, because index 2 is read as
			    	// the category.
			    	data.put("category", rd.getOwner()[2]); // Category
			    	data.put("rights", rd.getRights()); // Rights
			    	data.put("application", WebContext.INSTANCE.cache().getApplication());
			    	datas.add(data);
			    }
			}
		}
		return datas;
	}
	
}
