package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.TagType;

/**
 * Verify permissions of current subject (user).
 * 
 * <pre>
 * Usage: 
 *   #isAllPermitted("first permission", "second permission")
 *      ...
 *   #end
 * 
 */
@XPortalCloudTag(name = "isAllPermitted", type = TagType.BLOCK)
public class IsAllPermittedTag extends IsPermittedBase {
  
}
