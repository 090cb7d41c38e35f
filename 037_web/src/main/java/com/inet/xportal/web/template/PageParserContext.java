package com.inet.xportal.web.template;

import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.template.tag.WidgetTag;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Handles the parsing of a template page. 
 * 
 */
public class PageParserContext extends DefaultParserContext {

	private String model;

	private final String module;

	private int cachePage = 0;

	private int cacheScope = 0;

	private final ServletContext servlet;

	private final Writer btagWriter = new StringWriter();

	private final Writer bdyWriter = new StringWriter();

	/**
	 * Not created here; stays null until setHdrWriter is called.
	 */
	private Writer hdrWriter;

	private final Writer cssWriter = new StringWriter();

	private boolean redirectOverried = false;

	private boolean layout = false;

	/**
	 * Defaults to an empty string rather than null.
	 */
	private String shortcutWidgetID = "";

	/**
	 * Constructs a page parser context.
	 *
	 * @param module		module id associated to the action and the parser context
	 * @param name			action name associated to the parser context
	 * @param itemID		item id associated to the action
	 * @param site			site associated to the parser context
	 */
	public PageParserContext(String module, String name, String itemID, SiteDTO site) {
		// Without a servlet, servletResource always returns null.
		this(module, name, itemID, site, null);
	}

	/**
	 * Constructs a page parser context.
	 *
	 * @param module		module id associated to the action and the parser context
	 * @param name			action name associated to the parser context
	 * @param itemID		item id associated to the action
	 * @param site			site associated to the parser context
	 * @param servlet		optional servlet associated to the parser context
	 */
	public PageParserContext(String module, String name, String itemID, SiteDTO site, ServletContext servlet) {
		super(name, itemID, site);
		this.module = module;
		this.servlet = servlet;
	}

	/**
	 * Returns the servlet associated to the parser.
	 *
	 * @return servlet instance, null if any
	 */
	public ServletContext getServlet() {
		return servlet;
	}

	/**
	 * Returns the template model associated to the parser.
	 *
	 * @return model name, null if there is not associated model
	 */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public boolean isLayout() {
		return layout;
	}

	public void setLayout(boolean layout) {
		this.layout = layout;
	}

	/**
	 * Returns the module id associated to the context.
	 *
	 * @return module identifier
	 */
	public String getModule() {
		return module;
	}

	public Writer getBtagWriter() {
		return btagWriter;
	}

	/**
	 * The body writer instance.
	 *
	 * @return writer instance
	 */
	public Writer getBdyWriter() {
		return bdyWriter;
	}

	/**
	 * The CSS writer instance.
	 *
	 * @return a writer instance
	 */
	public Writer getCssWriter() {
		return cssWriter;
	}

	public Writer getHdrWriter() {
		return hdrWriter;
	}

	public void setHdrWriter(Writer hdrWriter) {
		this.hdrWriter = hdrWriter;
	}

	/**
	 * Loads a resource if the context contains a servlet.
	 *
	 * @return resource content, null if there is not servlet or the resource cannot be read
	 */
	public String servletResource(final String resource) {
		if (getServlet() != null) {
			try (InputStream stream = getServlet().getResourceAsStream(resource)) {
				if (stream == null) {
					return null;
				}
				return IOUtils.toString(stream, Charset.defaultCharset());
			} catch (IOException ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Checks if the page is in xhtml mode.
	 *
	 * @return true if the page is in xhtml mode, false otherwise
	 */
	public boolean isHtml5() {
		// True only when the html mode is "xhtml", ignoring case; a null mode gives false.
		return "xhtml".equalsIgnoreCase(getHtml());
	}

	@Override
	public String getHtml() {
		// Returns the html field inherited from DefaultParserContext.
		return html;
	}

	public boolean isRedirectOverried() {
		return redirectOverried;
	}

	public void setRedirectOverried(boolean redirectOverried) {
		this.redirectOverried = redirectOverried;
	}

	public String getShortcutWidgetID() {
		return shortcutWidgetID;
	}

	public void setShortcutWidgetID(String shortcutWidgetID) {
		this.shortcutWidgetID = shortcutWidgetID;
	}

	@Override
	public boolean start() {
		// Parsing starts only once an html mode has been set and is non-empty; any non-empty value
		// counts, including whitespace.
		return StringUtils.hasLength(getHtml());
	}

	public int getCachePage() {
		return cachePage;
	}

	public void setCachePage(int cachePage) {
		this.cachePage = cachePage;
	}

	public int getCacheScope() {
		return cacheScope;
	}

	public void setCacheScope(int cacheScope) {
		this.cacheScope = cacheScope;
	}

	/**
	 * Writes the tag related to the specified widget. 
	 * 
	 * @param ctx		parser context
	 * @param tileId	identifier of the widget, used when there is no tile
	 * @param tile		configuration of the widget
	 * @param data		widget model
	 * @param writer	writer instance
	 * @throws IOException 
	 */
	public void widgetWriter(final ParserContext ctx, final String tileId, final TileDTO tile, final Object data, final Writer writer) throws IOException {
		if (tile != null) {
			// The tile's uuid takes precedence; tileId is used only when no tile is given.
			writer.write(WidgetTag.tileTagBuilder(tile.getUuid(), data));
		} else {
			writer.write(WidgetTag.tileTagBuilder(tileId, data));
		}
	}

	/**
	 * Evaluates the content through the cached parser engine. 
	 * 
	 * @param ctx		template context to be considered
	 * @param content	text to evaluate, ignored when empty
	 * @param writer	writer receiving the evaluated content
	 * @throws IOException
	 */
	protected final void evaluate(final ParserContext ctx, final String content, final Writer writer) throws IOException {
		// Null or empty content writes nothing; all other content goes through the shared cached
		// engine instance.
		if (StringUtils.hasLength(content)) {
			CloudParserEngine.INSTANCE.cache().parser(ctx, content, writer);
		}
	}

	/**
	 * Closes all writers quietly.
	 */
	public void close() {
		// The btag writer is closed as well as the writers shared with the design context; a null
		// header writer is ignored.
		IOUtils.closeQuietly(btagWriter);
		IOUtils.closeQuietly(bdyWriter);
		IOUtils.closeQuietly(cssWriter);
		IOUtils.closeQuietly(hdrWriter);
	}

}
