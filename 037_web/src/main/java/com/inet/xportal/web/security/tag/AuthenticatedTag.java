/*
 * Registers the isAuth block tag for templates, whose boolean render result is true only while
 * SecurityUtil reports the current user as authenticated.
 */
package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.TagType;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * If user has authenticated
 * <pre>
 * Usage: 
 *    #isAuth()
 *    ...
 *    #end
 * 
 */
@XPortalCloudTag(name = "isAuth", type = TagType.BLOCK)
public class AuthenticatedTag extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    // Params and writer are unused, so arguments given to #isAuth() have no effect and nothing is
    // written; the result is the exact negation of UnAuthenticatedTag's.
    return SecurityUtil.isAuthenticated();
  }
  
}
