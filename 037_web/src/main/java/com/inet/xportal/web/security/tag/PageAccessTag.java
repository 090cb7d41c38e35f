package com.inet.xportal.web.security.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.PagePatternManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.tag.TagType;
import com.inet.xportal.web.util.ActionUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Verify visibility of page
 * <pre>
 * Usage: 
 *    #visible("page path") 
 *    ...
 *    #end
 * 
 */
@XPortalCloudTag(name = "visible", type = TagType.BLOCK)
public class PageAccessTag extends SecureTag {
  
  /*
   * (Non-Javadoc)
   * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
   */
  @Override
  protected boolean render(List<Object> params, Writer writer)
      throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
    logger.debug("#visible() start validating");
    // Only the first argument is read, and it must be a String or the cast below throws.
    if (params == null || params.size() == 0) {
      return false;
    }
    String page = (String) params.get(0);
    logger.debug("page authenticated: {}", page);
    return action.pageAccess(page);
  }
  
  /**
   * Verify of the user has authorized or not to visit the page
   * 
   * @param rawPage the page
   * @param platform the platform
   * @param cformId the firm context
   * @param firm the firm id that the matched firm must differ from
   * @return true if the user has authorized the page
   */
  public static boolean pageAccess(String rawPage, String platform, String cformId, String firm) {
    // Normalises the path before matching: with no leading slash and no extension, "admin/users"
    // becomes "/admin/users" followed by the configured extension.
    if (!StringUtils.hasLength(rawPage)) {
      return false;
    }
    logger.debug("Page {} of {} firm context is verifing...", rawPage, cformId);
    String page = rawPage;
    if (!rawPage.endsWith(XUriManager.INSTANCE.getExtension())) {
      page += XUriManager.INSTANCE.getExtension();
    }
    if (!page.startsWith("/")) {
      page = "/" + page;
    }
    try {
      // values[0] is the matched page path and values[1] the firm it matched, which may be empty.
      String[] values = ActionUtils.platformUrlMatched(PageUtil.getPageUri(page, platform), platform, cformId);
      String realPage = PageUtil.getRequestUri(values[0], platform);
      // get the page from management tool as to consider manually assigned properties
      PageDTO item = PagePatternManager.INSTANCE.pattern().matchPattern(realPage);
      logger.debug("Page {} from management : {}", realPage, item);
      if (item == null) {
        logger.debug("Page {} is not found.", realPage);
        return false;
      }
      // verify if it's anonymous
      if (!SecurityUtil.isAuthenticated()) {
        // Anonymous users may only see pages whose secure setting is empty.
        return !StringUtils.hasLength(item.getSecure());
      }
      // Roles arrive as one comma-separated string and are split before the access lookup.
      String roles = SecurityUtil.getRoles();
      logger.debug("Role {} of this user with page {}", roles, realPage);
      // user without roles is treated like anonymous
      if (!StringUtils.hasLength(roles)) {
        return !StringUtils.hasLength(item.getSecure());
      }
      // verify if the role of the user has been already in the secure list
      if (CloudSecurityContext.INSTANCE.hasAccess(realPage, CollectionUtils.asList(roles.split(",")))) {
        // A direct role grant wins before any inheritance or firm check.
        return true;
      }
      // page does not inherit multitenant access
      if (!item.isInherit()) {
        return false;
      }
      // skip the multitenant check when the matched firm is the given one
      if (StringUtils.hasLength(values[1]) && !values[1].equals(firm)) {
        // verify the multitenant page 
        return pageMultitenantAccess(realPage, values[1]);
      }
    } catch (Throwable e) {
      // Any failure while matching, including a short values array, denies access instead of
      // propagating.
      return false;
    }
    // Reached for inheriting pages when no firm matched, or the matched firm is the one passed in.
    return false;
  }
  
  /**
   * Verify multitenant page
   * 
   * @param realPage the page
   * @param firmId the firm id
   * @return true if the user has authorized the page
   */
  public static boolean pageMultitenantAccess(String realPage, String firmId) {
    List<String> contexts = SecurityUtil.firmContext(firmId);
    if (CollectionUtils.isEmpty(contexts)) {
      return false;
    }
    List<String> multitenantContexts = new ArrayList<>();
    for (String context : contexts) {
      // Tenant contexts are prefixed with the firm id, so firm "f1" with context "admin" is
      // checked as "f1_admin".
      multitenantContexts.add(firmId + "_" + context);
    }
    return CloudSecurityContext.INSTANCE.hasAccess(realPage, multitenantContexts);
  }
}
