/*
 * Lists the roles mapped to one ACL entry, as AclDTO items, for the caller's firm and site. It
 * reads the stored entry through the business object. It keeps only the mapped names that the
 * global AclManager cache also knows, and labels each one with its cached description.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.data.AclDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The ACL view web data service.
 */
@Named("aclroleview")
@XPortalPageRequest(uri = "system/acl/view", result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "ACL role service")
public class ACLViewDataservice extends DataServiceMarker {

   @Inject
   private FirmACLBO aclBO;

   @Override
   protected WebDataService service(final AbstractBaseAction action, Map<String, Object> data)
         throws WebOSBOException {
      List<AclDTO> result = new ArrayList<>();
      String aclName = XParamUtils.getString("acl", data);

      // When the global cache is empty, nothing is loaded and an empty list is returned, since no
      // mapping could pass the contains check below.
      if (AclManager.INSTANCE.acls().cacheSize() > 0) {
         FirmACLModel model = this.aclBO.load(action.getFirmPrefix(), action.getSitePrefix(), aclName);
         if (model != null && !CollectionUtils.isEmpty(model.getMaps())) {
            for (String map : model.getMaps()) {
               // Mapped names missing from the cache are dropped without notice. A name whose
               // cached description is empty uses the name itself as its label, so a map 'x' with
               // no description yields AclDTO('x', null, null, 'x').
               if (AclManager.INSTANCE.acls().contains(map)) {
                  String desc = AclManager.INSTANCE.acls().getItem(map).getDesc();
                  if (!StringUtils.hasLength(desc))
                     desc = map;
                  result.add(new AclDTO(map, null, null, desc));
               }
            }
         }
      }

      return new ListWebDataservice(result);
   }
}
