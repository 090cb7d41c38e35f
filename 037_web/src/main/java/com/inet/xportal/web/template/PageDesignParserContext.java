package com.inet.xportal.web.template;

import com.inet.xportal.web.data.SiteDTO;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;

/**
 * Handles the parsing process of the designer page.  
 * 
 */
public class PageDesignParserContext extends DefaultParserContext {

	private final ServletContext servlet;

	private final Writer bdyWriter = new StringWriter();

	/**
	 * Not created here; stays null until setHdrWriter is called.
	 */
	private Writer hdrWriter;

	private final Writer cssWriter = new StringWriter();

	/**
	 * Constructs a page parser context.
	 * 
	 * @param name			action name associated to the parser context
	 * @param itemID		item id associated to the action
	 * @param site			site associated to the parser context
	 * @param servlet		optional servlet associated to the parser context
	 */
	public PageDesignParserContext(String name, String itemID, SiteDTO site, ServletContext servlet) {
		super(name, itemID, site);
		this.servlet = servlet;
	}

	/**
	 * Closes all writers quietly.
	 */
	public void close() {
		IOUtils.closeQuietly(bdyWriter);
		IOUtils.closeQuietly(cssWriter);
		// closeQuietly ignores a null writer and swallows IOExceptions, so closing works even when
		// no header writer was set.
		IOUtils.closeQuietly(hdrWriter);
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
			// The stream is closed by try-with-resources; getResourceAsStream returns null for a
			// missing resource.
			try (InputStream stream = getServlet().getResourceAsStream(resource)) {
				if (stream == null) {
					return null;
				}
				// Decoded with the JVM default charset, so the result depends on the platform
				// setting.
				return IOUtils.toString(stream, Charset.defaultCharset());
			} catch (IOException ex) {
				// A read failure is reported as null, the same as a missing resource.
				return null;
			}
		}
		return null;
	}

}
