/*
 * Velocity block tag that decides whether its body renders. It returns true only when the current
 * organization, looked up by the action's firm prefix, lists the service named by the first
 * parameter with an enabled flag.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * A paidService block tag
 * 
 *         #paidService($serviceName) //render data with service $serviceName #end
 */
@XPortalCloudTag(name = "paidService", type = TagType.BLOCK)
public class PaidServiceTag extends CloudTag {
  
  @Override
  protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    if (CollectionUtils.isEmpty(params)) {
      return false;
    }
    // Without a current action there is no firm prefix to look up, so the block is suppressed.
    if (null == action) {
      return false;
    }
    OrganizationDTO organ = OrganizationManager.INSTANCE.getOrganItem(action.getFirmPrefix());
    // no service
    if (null == organ || CollectionUtils.isEmpty(organ.getServices())) {
      return false;
    } else {
      // The first parameter is turned into text with String.valueOf, and any extra parameters are
      // ignored. The stored map value is cast to Boolean to read the enabled flag.
      String service = String.valueOf(params.get(0));
      // organization has this service && service isEnable
      return organ.getServices().containsKey(service) && (Boolean) organ.getServices().get(service);
    }
    
  }

}
