/*
 * Registers the unAuth block tag, the counterpart of isAuth, whose result is true only while the
 * current user is not authenticated.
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
 * Verify if no any authentication to be allowed
 * 
 * <pre>
 * Usage: 
 *    #unAuth()
 *    ...
 *    #end
 * 
 */
@XPortalCloudTag(name = "unAuth", type = TagType.BLOCK)
public class UnAuthenticatedTag extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    // Params and writer are ignored; negating the same SecurityUtil call keeps #unAuth() and
    // #isAuth() exact opposites for the same security state.
    return !SecurityUtil.isAuthenticated();
  }
  
}
