package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.util.SecurityUtil;

import org.apache.shiro.subject.Subject;

/**
 * Cloud security tag
 * 
 * 
 */
public abstract class SecureTag extends CloudTag {
  
  /**
   * get subject of current user executer.
   * 
   * @return the subject
   */
  protected Subject getSubject() {
    // Looked up on every call so each render sees the subject of the current request.
    return SecurityUtil.getSubject();
  }
}
