/*
 * Implements the less directive. It looks up a named LESS item for the current site and compiles
 * it to CSS if that was not done before. It then registers the item in the shared "theme" map in
 * the parser context, which is read under that key rather than this tag's own name. The compiled
 * file is stored on the cached item in LessManager, so later renders for the same site skip
 * compilation.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.optimizer.ClosureFactory;
import com.inet.xportal.web.optimizer.LessException;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class CssCompileTag extends BaseTag
{
    @Override
    public String getName()
    {
        return "less";
    }

    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Exactly one argument is accepted; none or several write nothing.
        if (parameter == null || parameter.size() != 1)
        {
            return;
        }

        // The evaluated argument is used, so an expression yielding the item name also works.
        final String theme = (String) this.parameter(0);
        final Map<String, Object> pageVariables = this.getParserVariables(pctx, "theme");
        // Skipped when a key in the theme map, after its first four characters, equals the name
        // ignoring case.
        if (!BaseTag.valueExisted(pageVariables.keySet(), theme, 4))
        {
            final LessItemDTO item = LessManager.INSTANCE.cache().getByName(theme, pctx.getSite().getUuid());
            if (item == null)
            {
                return;
            }
            // Compiles only when the item has no CSS file yet: the item's web file is compiled,
            // deployed for the site and module, and the resulting file name is saved back into the
            // cache.
            if (!StringUtils.hasLength(item.getCssfile()))
            {
                try
                {
                    final String less = ClosureFactory.less(pctx.getSite().getUuid(), item.getWebfile());
                    item.setCssfile(FileDeployer.theme(pctx.getSite().getUuid(), item.getModule(), item.getUuid(), less));
                    LessManager.INSTANCE.cache().setItem(item.getUuid(), item);
                }
                catch (final IOException e)
                {
                    // Deploy or read failures become ResourceNotFoundException and compile
                    // failures become ParseErrorException, which ends the render; BaseTag's
                    // finally still closes the page context.
                    throw new ResourceNotFoundException(e);
                }
                catch (final LessException e)
                {
                    throw new ParseErrorException(e.getMessage());
                }
            }
            if (StringUtils.hasLength(item.getCssfile()))
            {
                // The key is the zero-padded entry count plus "#" plus the name: the first entry
                // for "dark" is 0000#dark, mapped to "less". The map is stored back because
                // getParserVariables may have returned a new, unattached map.
                pageVariables.put(BaseTag.getOrderPrefix(pageVariables.size(), 3) + "#" + theme, "less");
                this.setParserVariables(pctx, "theme", pageVariables);
            }
        }
    }
}
