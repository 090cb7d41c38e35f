/*
 * Builds Shiro web subjects, but first marks a context as not authenticated when its token is a
 * CasToken flagged remember-me, so such a login yields a remembered rather than an authenticated
 * subject; all other contexts reach the default web factory unchanged.
 */
package com.inet.xportal.web.security.subject;

import com.inet.xportal.web.security.token.CasToken;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.mgt.DefaultWebSubjectFactory;

/**
 * Subject factory of cas authentication service
 */
public class CasSubjectFactory extends DefaultWebSubjectFactory {
  
  @Override
  public Subject createSubject(SubjectContext context) {
    if (context.isAuthenticated()) {
      AuthenticationToken authenticationToken = context.getAuthenticationToken();
      if (authenticationToken != null && (authenticationToken instanceof CasToken)) {
        if (((CasToken) authenticationToken).isRememberMe()) {
          // This is cleared before super.createSubject runs, so the subject the default factory
          // builds carries the lowered flag.
          context.setAuthenticated(false);
        }
      }
    }
    return super.createSubject(context);
  }
}
