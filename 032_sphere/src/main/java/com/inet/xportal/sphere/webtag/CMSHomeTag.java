/*
 * Writes the index path of the theme that applies to the current request, using the map built by
 * CMSAbstractTag. On the portal's own web context the module name selects the theme. For any other
 * firm prefix, the firm loaded by that prefix supplies the theme, and an unknown theme falls back
 * to homeIndex.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ContextDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * This is the home tag in case into the web portal
 */
@XPortalCloudTag(name = "cmsHome")
public class CMSHomeTag extends CMSAbstractTag {

   /**
    * {@inheritDoc}
    */
   @Override
   protected boolean render(final Map<String, String> themeIndexMap,
                            final ContextDTO ctx,
                            final String defaultTheme,
                            final List<Object> items,
                            final Writer writer) throws ResourceNotFoundException,
           ParseErrorException, MethodInvocationException, IOException {
      if (action == null || CollectionUtils.isEmpty(themeIndexMap)) {
         return false;
      }
      // For example, with the map {blue=blue/home}, module blue writes blue/home and module shop
      // writes page/index.
      if (WebContext.INSTANCE.cache().getWebContext().equals(action.getFirmPrefix())) {
         // fall back to the default index when the module has no published theme
         if (themeIndexMap.containsKey(action.getModule())) {
            writer.write(themeIndexMap.get(action.getModule()));
         } else {
            homeIndex(ctx, writer);
         }
      } else {
         // A firm that is not found for the prefix is handled the same as a firm whose theme has
         // no published site.
         CMSFirm firm = ((CMSFirmBO) WebContext.INSTANCE.cache().getBean(CMSFirmBO.class)).loadByPrefix(action.getFirmPrefix());
         if (firm != null && themeIndexMap.containsKey(firm.getTheme())) {
            writer.write(themeIndexMap.get(firm.getTheme()));
         } else {
            homeIndex(ctx, writer);
         }
      }
      // Every path returns false, including the paths that wrote output.
      return false;
   }
}
