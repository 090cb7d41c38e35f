/*
 * Registers the authAlias inline tag, which writes the authenticated user's alias into the
 * template output and writes nothing for anyone not authenticated.
 */
package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Print user alias name
 * 
 * 
 */
@XPortalCloudTag(name = "authAlias")
public class UserAliasTag extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    // The alias is fetched only after authentication is confirmed, so guests get empty output.
    if (SecurityUtil.isAuthenticated()) {
      writer.write(SecurityUtil.getAlias());
    }
    // True in both cases, so the result does not show whether anything was written.
    return true;
  }
}
