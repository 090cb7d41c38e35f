/*
 * Shared final render step for the hasRole and hasRoles block tags: it turns each template
 * argument into a role name and asks SecurityUtil.matchedRoles to check them against the current
 * subject, together with the action field inherited from the parent tag. Because render is final,
 * subclasses differ only in the tag they register.
 */
package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Abstract has roles tag
 * 
 */
public abstract class HasRoleBase extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * 
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected final boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    // This stays false when no roles are given, so an empty #hasRole() never matches.
    boolean matched = false;
    logger.debug("HasRoleBase {}", params);
    if (!CollectionUtils.isEmpty(params)) {
      String[] roles = new String[params.size()];
      for (int i = 0; i < params.size(); i++) {
        // Arguments are converted with XParamUtils.getString, while IsPermittedBase uses
        // String.valueOf.
        roles[i] = XParamUtils.getString(params.get(i));
        logger.debug("HasRoleBase check with {} role!", roles[i]);
      }
      matched = SecurityUtil.matchedRoles(action, getSubject(), roles);
      logger.debug("Roles {} matched", matched);
    }
    return matched;
  }
  
}
