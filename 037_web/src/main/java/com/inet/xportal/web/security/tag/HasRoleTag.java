package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.TagType;

/**
 * Verify roles of the current subject (user).
 * <pre>
 * Usage: 
 *   #hasRole("admin", "wof")
 *   ...
 *   #end
 * 
 */
@XPortalCloudTag(name = "hasRole", type = TagType.BLOCK)
public class HasRoleTag extends HasRoleBase {
  
  
}
