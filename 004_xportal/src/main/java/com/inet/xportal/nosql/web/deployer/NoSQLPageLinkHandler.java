/*
 * Adds and removes page links through the link business object, always scoped to the current
 * application from the web context; the site and owner arguments are not used.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.PageLinkBO;
import com.inet.xportal.nosql.web.model.PageLink;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.PageLinkHandler;

import java.util.List;

public class NoSQLPageLinkHandler extends PageLinkHandler {

  private final PageLinkBO pagelnkBO = WebContext.INSTANCE.cache().getBean(PageLinkBO.class);

  public void removeByPage(String site, String pageUuid) {
    pagelnkBO.removeByPage(WebContext.INSTANCE.cache().getApplication(), pageUuid);
  }

  public void cleanup(String site, List<String> pageIds) {
    pagelnkBO.removeBySite(WebContext.INSTANCE.cache().getApplication(), pageIds);
  }

  public void register(String pageUuid, String localpath, String channelValue, String channelName, String uri) {
    PageLink pagelnk = new PageLink();
    pagelnk.setSiteID(WebContext.INSTANCE.cache().getApplication());
    pagelnk.setCode(channelValue);
    pagelnk.setLink(uri);
    pagelnk.setMode(channelName);
    // A local path of "_##", in any case, is stored as an empty module.
    if ("_##".equalsIgnoreCase(localpath)) {
      pagelnk.setModule("");
    } else {
      pagelnk.setModule(localpath);
    }
    pagelnkBO.add(pagelnk);
  }


  public void removeAll(String owner) {
    pagelnkBO.removeAll(WebContext.INSTANCE.cache().getApplication());
  }
}
