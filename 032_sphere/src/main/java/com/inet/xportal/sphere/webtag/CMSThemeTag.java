/*
 * Writes the name of the theme to use for the current request, using the theme map and default
 * theme built by CMSAbstractTag. The choice follows CMSHomeTag, but this tag writes the theme name
 * rather than its index and falls back to the default theme instead of page/index.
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
 * Support #cmsTheme
 */
@XPortalCloudTag(name = "cmsTheme")
public class CMSThemeTag extends CMSAbstractTag {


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
      if (action == null || CollectionUtils.isEmpty(themeIndexMap)) return false;
      // fall back to the default theme when the module has no published theme
      if (WebContext.INSTANCE.cache().getWebContext().equals(action.getFirmPrefix())) {
         // The module name is checked against the theme-name keys. For example, with the map
         // {blue=...}, module blue writes blue, while module shop writes the default theme.
         if (themeIndexMap.containsKey(action.getModule())) {
            writer.write(action.getModule());
         } else {
            // This can write an empty string, because defaultTheme is empty when no published site
            // is flagged default.
            writer.write(defaultTheme);
         }
      } else {
         //firm and theme setting
         CMSFirm firm = ((CMSFirmBO) WebContext.INSTANCE.cache().getBean(CMSFirmBO.class)).loadByPrefix(action.getFirmPrefix());
         if (firm != null && themeIndexMap.containsKey(firm.getTheme())) {
            writer.write(firm.getTheme());
         } else {
            writer.write(defaultTheme);
         }
      }
      return false;
   }
}
