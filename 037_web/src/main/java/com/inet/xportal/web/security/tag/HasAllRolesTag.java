package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.TagType;

/**
 * Verify roles of the current subject (user).
 * <pre>
 * Usage:
 *   #hasRoles("admin", "wof")
 *   ...
 *   #end
 * . 
 */
@XPortalCloudTag(name = "hasRoles", type = TagType.BLOCK)
public class HasAllRolesTag extends HasRoleBase {
  
}
