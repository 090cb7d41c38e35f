/*
 * Base for the Velocity directives in this package. Its render method gets the parser context from
 * the Velocity context and decides whether the tag acts at all: on layout pages only container
 * tags and "theme" go on, and start() on the parser context can veto every tag. It then splits the
 * directive's children into literal argument strings and one block body. In design mode the
 * directive is written back as template source; otherwise the arguments and body go to the
 * subclass render hook. While render runs, the Velocity context and node are kept in fields so
 * parameter(i) and getObject can evaluate arguments. Tags share state through per-tag maps in the
 * parser context, stored under each tag's name.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.context.Context;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.ASTBlock;
import org.apache.velocity.runtime.parser.node.Node;
import com.inet.xportal.web.template.PageParserContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTag extends Directive {

    protected final static Logger logger = LoggerFactory.getLogger(BaseTag.class);

    /**
     * Set by render before the subclass hook runs and left in place afterwards; while null,
     * parameter and getObject return null.
     */
    protected InternalContextAdapter context;

    protected Node                   node;

    /**
     * Non-null only when the current parser context is a PageParserContext; render resets it on
     * every call so a value from an earlier render is not reused.
     */
    protected PageParserContext      pageCtx = null;

    @Override
    public int getType()
    {
        // Velocity's LINE directive type, so the tag has no #end and no block body; subclasses
        // that return 1 (BLOCK) get a body, and the design-mode echo then also writes #end.
        return 2;
    }

    protected final ParserContext getParserContext(final InternalContextAdapter ctx)
    {
        // Null when nothing is stored under this key, which makes pageCtx null as well.
        return (ParserContext) ctx.get("PARSER_CONTEXT_NAME");
    }

    protected final Map<String, Object> getParserVariables(final ParserContext pctx)
    {
        return this.getParserVariables(pctx, this.getName());
    }

    /**
     * A missing or null entry yields a new empty map that is not stored in the parser context, so
     * callers must pass it to setParserVariables for any additions to persist.
     */
    protected final Map<String, Object> getParserVariables(final ParserContext pctx, final String variable)
    {
        if (!pctx.hasKey(variable) || pctx.getValue(variable) == null)
        {
            return new HashMap<String, Object>();
        }
        return pctx.getValue(variable);
    }

    protected final void setParserVariables(final ParserContext pctx, final Map<String, Object> variables)
    {
        this.setParserVariables(pctx, this.getName(), variables);
    }

    protected final void setParserVariables(final ParserContext pctx, final String variable,
            final Map<String, Object> variables)
    {
        pctx.setValue(variable, variables);
    }

    /**
     * Null or empty text writes nothing; otherwise the text is parsed against the parser context
     * and written straight to the given writer.
     */
    public final void evaluate(final ParserContext pctx, final String evel, final Writer writer) throws IOException
    {
        if (StringUtils.hasLength(evel))
        {
            CloudParserEngine.INSTANCE.cache().parser(pctx, evel, writer);
        }
    }

    /**
     * Evaluates the text against a plain Velocity context and returns the output as a string; null
     * or empty input returns "" without calling the engine.
     */
    protected final String evaluate(final Context context, final String evel) throws IOException
    {
        if (StringUtils.hasLength(evel))
        {
            final StringWriter writer = new StringWriter();
            try
            {
                CloudParserEngine.INSTANCE.cache().evaluate(context, evel, writer);
                return writer.toString();
            }
            finally
            {
                IOUtils.closeQuietly(writer);
            }
        }
        return "";
    }

    /**
     * Returns the evaluated value of the i-th argument, not its source text: for #less("dark"),
     * parameter(0) is dark while the literal list holds "dark" with its quotes. It returns null
     * before render has stored the context and node, for an index past the last child, for the
     * block body, and when evaluation throws anything, because every Throwable is caught.
     */
    protected final Object parameter(final int i) throws IOException
    {
        if (this.context == null || this.node == null)
        {
            return null;
        }
        else if (i >= this.node.jjtGetNumChildren())
        {
            return null;
        }
        final Node child = this.node.jjtGetChild(i);
        if (child == null || child instanceof ASTBlock)
        {
            return null;
        }
        try
        {
            return child.value(this.context);
        }
        catch (final Throwable e)
        {
            return null;
        }
    }

    /**
     * The default follows the parser context's design-mode flag; subclasses can override it to
     * change whether they are echoed as source.
     */
    protected boolean isDesignTag(final ParserContext pctx)
    {
        return pctx.pageDesignMode();
    }

    @Override
    public final boolean render(final InternalContextAdapter context, final Writer writer, final Node node)
            throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException
    {

        final ParserContext parserCtx = this.getParserContext(context);

        this.pageCtx = null;

        if (parserCtx != null && parserCtx instanceof PageParserContext)
        {
            this.pageCtx = (PageParserContext) parserCtx;
        }

        BaseTag.logger.debug("Name of this tag {}", this.getName());

        try
        {
            // These container tags record their own name as the HTML mode on the parser context,
            // and they skip the layout check below, as "theme" does.
            if ("html".equals(this.getName()) || "xhtml".equals(this.getName())
                    || "zone".equals(this.getName()) || "mobile".equals(this.getName())
                    || "fzone".equals(this.getName()))
            {
                parserCtx.setHtml(this.getName());
            }
            else if (!"theme".equals(this.getName()))
            {
                if (this.pageCtx != null && this.pageCtx.isLayout()) // nothing is rendered on layout pages
                {
                    return true;
                }
            }

            // Returning here still runs the finally block, so a page context is closed even when
            // the tag is skipped.
            if (!parserCtx.start())
            {
                return true;
            }

            // Stored before the hook is called so the subclass can use parameter(i) and getObject.
            this.context = context;
            this.node = node;

            final List<String> list = new Vector<String>();

            String body = "";
            Node child;
            // Each non-block child adds its literal source text, in order. A block child becomes
            // the body, and if reading its text throws, the body falls back to "".
            for (int i = 0; i < node.jjtGetNumChildren(); i++)
            {
                child = node.jjtGetChild(i);
                if (child != null)
                {
                    if (child instanceof ASTBlock)
                    {
                        try
                        {
                            body = child.literal();
                        }
                        catch (final Throwable e)
                        {
                            body = "";
                        }
                    }
                    else
                    {
                        list.add(child.literal());
                    }
                }
            }

            // In layout and design mode together, header tags run their normal render instead of
            // being echoed.
            if (parserCtx.pageLayoutMode() && this.isDesignTag(parserCtx) && HeaderTag.htmlHeaderTag(this.getName()))
            {
                this.render(list, body, parserCtx, writer);
            }
            else if (this.isDesignTag(parserCtx))
            {
                // Without a page context, title tags render once with an empty body and are then
                // echoed as well.
                if (this.pageCtx == null && HeaderTag.htmlTitleTag(this.getName()))
                {
                    this.render(list, "", parserCtx, writer);
                }
                // Echoes the directive as source: for tag "less" with literal argument "dark"
                // (with its quotes), this writes #less("dark") and a newline.
                writer.write(String.format("#%s(", this.getName()));

                if (list.size() > 0)
                {
                    String del = "";
                    for (final String param : list)
                    {
                        writer.write(del + param);
                        del = ",";
                    }
                }

                writer.write(")\n");
                if (StringUtils.hasLength(body))
                {
                    // The body goes back through the parser, so directives nested inside it are
                    // processed in the same way.
                    this.evaluate(parserCtx, body, writer);
                }

                // Only block directives need a closing #end.
                if (this.getType() == 1)
                {
                    writer.write("#end\n");
                }
            }
            else
            {
                this.render(list, body, parserCtx, writer);
            }
        }
        finally
        {
            // Runs on every exit, including early returns and exceptions from subclass hooks.
            if (parserCtx != null && parserCtx instanceof PageParserContext)
            {
                ((PageParserContext) parserCtx).close();
            }
        }

        return true;
    }

    /**
     * The default hook writes the block body as raw, unevaluated text; line directives have no
     * body, so they write nothing.
     */
    protected void render(final List<String> parameter, final String body, final ParserContext pctx, final Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        if (StringUtils.hasLength(body))
        {
            writer.write(body);
        }
    }

    /**
     * Left-pads with zeros until the string is pad + 1 characters long: i = 5 and pad = 3 give
     * "0005", while 12345 stays unchanged. Keys built this way sort by insertion order as long as
     * i has at most pad + 1 digits.
     */
    protected final static String getOrderPrefix(final int i, final int pad)
    {
        String s = "" + i;
        for (int sz = s.length(); sz <= pad; sz++)
        {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Compares the value, ignoring case, with each key after its first offset characters are cut
     * off. A null or empty key set gives false, and a key shorter than offset throws
     * StringIndexOutOfBoundsException.
     */
    protected final static boolean valueExisted(final Set<String> keys, final String value, final int offset)
    {
        if (keys == null || keys.isEmpty())
        {
            return false;
        }

        for (final String key : keys)
        {
            if (value.equalsIgnoreCase(key.substring(offset)))
            {
                return true;
            }
        }

        return false;
    }

    protected <T> T getObject(final String key)
    {
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller assigns the result; it returns null before render has stored a context.
        return this.context == null ? null : (T) this.context.get(key);
    }

}
