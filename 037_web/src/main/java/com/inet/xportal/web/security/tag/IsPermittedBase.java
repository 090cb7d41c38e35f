/*
 * Shared final render step for the isPermitted and isAllPermitted block tags: it copies each
 * template argument into a permission string and passes the whole array, with the current subject,
 * to SecurityUtil.isPermitted.
 */
package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Abstract is permitted or not
 * 
 */
public abstract class IsPermittedBase extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected final boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    if (!CollectionUtils.isEmpty(params)) {
      String[] permissions = new String[params.size()];
      int i = 0;
      for (Object param : params) {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        permissions[i++] = String.valueOf(param);
      }
      return SecurityUtil.isPermitted(getSubject(), permissions);
    }
    // A null or empty argument list is never permitted.
    return false;
  }
  
}
