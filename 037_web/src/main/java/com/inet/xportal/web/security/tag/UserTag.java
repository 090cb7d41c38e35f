/*
 * Registers the authUser inline tag, which writes the current subject's principal, as formatted by
 * SecurityUtil.getPrincipal, into the output. Unlike authAlias, it checks for a principal rather
 * than for authentication, so a subject that has a principal but is not authenticated is printed
 * too.
 */
package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Print user name
 * 
 * 
 */
@XPortalCloudTag(name = "authUser")
public class UserTag extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    Subject subject = getSubject();
    if (subject != null) {
      // Both checks guard the write, so a missing subject or a null principal leaves the output
      // empty.
      if (subject.getPrincipal() != null) {
        writer.write(SecurityUtil.getPrincipal(subject));
      }
    }
    // This is always true, whether or not a name was written.
    return true;
  }
}
