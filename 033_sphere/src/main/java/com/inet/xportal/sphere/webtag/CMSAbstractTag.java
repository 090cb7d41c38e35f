/*
 * Base for the CMS template tags. The final render takes the "ctx" object and passes it to the
 * subclass render only when it and its page are present; otherwise it returns false without
 * writing anything. Subclasses get two fallbacks: defaultTheme writes the home site's theme name,
 * and homeIndex writes the fixed "page/index".
 */
package com.inet.xportal.sphere.webtag;

import com.inet.xportal.sphere.bo.CMSSiteBO;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ContextDTO;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Abstract CMS web tag 
 * 
 *
 */
public abstract class CMSAbstractTag extends CloudTag {

	@Override
	protected final boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		
		ContextDTO ctx = (ContextDTO) getObject("ctx");		
		if(ctx == null || ctx.getPageDTO() == null)
			return false;
		
		return render(ctx, params, writer);
	}

	/**
	 * writes the theme name of the home site, if any
	 * 
	 * @param writer
	 * @throws IOException
	 */
	protected final void defaultTheme(Writer writer) throws IOException {
		// The BO comes from the web context's bean cache. Nothing is written when no home site
		// loads.
		CMSSiteBO bizSite = (CMSSiteBO) WebContext.INSTANCE.cache().getBean(CMSSiteBO.class);
		CMSSite site = bizSite.loadHomeIndex();
		if(site != null)
			writer.write(site.getThemeName());
	}
	
	/**
	 * Writes the fixed index "page/index"; a write failure is reported to the caller.
	 */
	protected final void homeIndex(ContextDTO ctx, Writer writer) {
		try {
			writer.write("page/index");			
		} catch (IOException e) {
			// The method declares no checked exception, so the IOException is wrapped unchecked
			// and a failed write still stops the tag.
			throw new RuntimeException(e);
		}
	}
	
	protected abstract boolean render(ContextDTO ctx, List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException;

}
