/*
 * Implements the block directive inline ... #end. It gathers CSS from the block body and from the
 * template of an optional named CSS item, compresses it when configured, and writes it inside a
 * style element to the page's CSS writer instead of the main output. A device or environment
 * argument wraps that style element in a conditional directive on the same writer, which is closed
 * with #end.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.optimizer.ClosureFactory;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class CssInlineTag extends BaseTag
{
    /**
     * Wrapper for inline style content.
     */
    public static final String CSS_INLINE = "<style type=\"text/css\">\n%s\n</style>\n";

    @Override
    public String getName()
    {
        return "inline";
    }

    @Override
    public int getType()
    {
        // BLOCK type, so the text up to #end becomes the body, and the design-mode echo in BaseTag
        // also writes #end.
        return 1;
    }

    /**
     * <ul>
     * <li>1st parameter : CSS item name, or a device/environment tag when it is the only one</li>
     * <li>2nd parameter : device or environment tag</li>
     * </ul>
     */
    @Override
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // Nothing is written without a page context.
        if (this.pageCtx == null)
        {
            return;
        }

        // The body is used as raw text and is not evaluated here.
        String content = StringUtils.hasLength(body) ? body : "";
        String devenv;
        boolean devtag = false;
        if (!CollectionUtils.isEmpty(parameter))
        {
            // The first evaluated argument is the item name. With two arguments the second picks
            // the device or environment, so a device tag d as the second argument writes #d() and
            // a newline before the style and #end after it.
            devenv = (String) this.parameter(0);
            String themeName = devenv;
            if (parameter.size() > 1)
            {
                devenv = (String) this.parameter(1);
            }
            if (HeaderTag.deviceTag(devenv))
            {
                this.pageCtx.getCssWriter().write(String.format("#%s()\n", devenv));
                devtag = true;
                // A device tag given as the only argument is not also looked up as an item name.
                if (parameter.size() == 1)
                {
                    themeName = "";
                }
            }
            else if (HeaderTag.environmentTag(devenv))
            {
                // An environment tag is opened through HeaderTag.deviceTagBuilder on the CSS
                // writer; as the only argument, it means no CSS item name was given.
                HeaderTag.deviceTagBuilder(this.pageCtx.getCssWriter(), devenv);
                devtag = true;
                if (parameter.size() == 1)
                {
                    themeName = "";
                }
            }
            // The item is looked up by name for the current site, and its template is appended
            // after the body. A missing item or theme data leaves only the body.
            if (StringUtils.hasLength(themeName))
            {
                final CSSItemDTO theme = CSSManager.INSTANCE.getByName(themeName, this.pageCtx.getSite().getUuid());
                if (theme != null)
                {
                    final TWPDataModel tp = (TWPDataModel) ConfigureLoader.INSTANCE.ini().getSiteHandler()
                            .getThemeHandler().load(this.pageCtx.getSite().getUuid(), theme.getUuid());
                    if (tp != null)
                    {
                        content += tp.getTemplate();
                    }
                }
            }
        }

        if (StringUtils.hasLength(content))
        {
            // Compression runs only when the configuration enables it.
            content = ConfigureLoader.INSTANCE.compressor() ? ClosureFactory.css(content) : content;
            BaseTag.logger.debug("CSS Inline : {}", content);
            this.pageCtx.getCssWriter().write(String.format(CssInlineTag.CSS_INLINE, content));
        }

        // Closes the conditional only if one was opened, even when no style was written, which
        // leaves an empty conditional block.
        if (devtag)
        {
            this.pageCtx.getCssWriter().write("#end\n");
        }
    }

}
