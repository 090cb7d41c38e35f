/*
 * Base class for cms tags that depend on the theme. The final render reads the page context and
 * the published cms sites, builds a map from theme name to index plus a default theme, and passes
 * both to the subclass's render. Subclasses pick what to write from that map, and homeIndex gives
 * them a fixed fallback path.
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * This is abstract tag
 */
public abstract class CMSAbstractTag extends CloudTag {

   protected final boolean render(final List<Object> items,
                                  final Writer writer) throws ResourceNotFoundException,
           ParseErrorException, MethodInvocationException, IOException {
      ContextDTO ctx = (ContextDTO) getObject("ctx");
      // The context and its page are both required; without them nothing is written and the
      // subclass is never called.
      if (ctx == null || ctx.getPageDTO() == null) return false;
      logger.debug("Module {} and page name: {}", ctx.getPageDTO().getModule(), ctx.getPageDTO().getUri());
      SearchDTO search = ((CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class)).queryTheme();
      logger.debug("CMS site published: {}", search);
      // In default, there may not have any cms site which is published
      if (search == null || search.getTotal() <= 0) return false;
      // The map is keyed by theme name, so two sites with the same theme keep only the later
      // site's index. For example, sites blue→blue/home and red→red/main give {blue=blue/home,
      // red=red/main}.
      Map<String, String> themeIndexMap = new HashMap<>();
      String defaultTheme = "";
      for (CMSSite site : (List<CMSSite>) (List) search.getItems()) {
         themeIndexMap.put(site.getThemeName(), site.getIndex());
         // If several sites are flagged default, the last one in the result wins; if none is,
         // defaultTheme stays the empty string.
         if (site.isIndexDefault()) {
            defaultTheme = site.getThemeName();
         }
      }
      return render(themeIndexMap, ctx, defaultTheme, items, writer);
   }

   /**
    * This is the render logic
    */
   protected abstract boolean render(final Map<String, String> themeIndexMap,
                                     final ContextDTO ctx,
                                     final String defaultTheme,
                                     final List<Object> items,
                                     final Writer writer) throws ResourceNotFoundException,
           ParseErrorException, MethodInvocationException, IOException;


   /**
    * By default the index
    */
   protected final void homeIndex(final ContextDTO ctx,
                                  final Writer writer) {
      // The checked IOException is wrapped so this void method can pass write failures up as
      // unchecked exceptions.
      try {
         writer.write("page/index");
      } catch (IOException e) {
         // report write errors to the caller
         throw new RuntimeException(e);
      }
   }
}
