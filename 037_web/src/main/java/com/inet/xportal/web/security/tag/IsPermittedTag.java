package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.TagType;

/**
 * Verify permissions of current subject (user).
 * 
 * <pre>
 * Usage: 
 *   #isPermitted("first permission", "second permission")
 *      ...
 *   #end
 * 
 */
@XPortalCloudTag(name = "isPermitted", type = TagType.BLOCK)
public class IsPermittedTag extends IsPermittedBase {
  
}
