package com.inet.xportal.web.service;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.result.VelocityResult;
import org.apache.struts2.views.JspSupportServlet;
import org.apache.struts2.views.velocity.VelocityManager;
import org.apache.velocity.Template;
import org.apache.velocity.context.Context;

/**
 * The delegate of the struts result.
 *
 */
public class StrutsMemoryResult extends VelocityResult {

	/**
	 * Used for serialization.
	 */
	private static final long serialVersionUID = -987649412444457321L;

	/**
	 * Target writer of rendering.
	 */
	protected Writer writer;

	/**
	 * Delegate of the velocity manager.
	 */
	private VelocityManager velocityManager;

	/**
	 * Construct with the target writer only.
	 * 
	 * @param writer Target writer of rendering.
	 */
	public StrutsMemoryResult(Writer writer) {
		this.writer = writer;
	}

	/**
	 * Construct with parameter.
	 * 
	 * @param writer Target writer of rendering.
	 * @param location the location template.
	 */
	public StrutsMemoryResult(Writer writer, String location) {
		super(location);
		this.writer = writer;
	}

	/**
	 * Set context of the velocity manager component.
	 */
	@Inject
	public void setVelocityManager(final VelocityManager mgr) {
		this.velocityManager = mgr;
	}

	/**
	 * Render the template.
	 * 
	 * @inheritDoc
	 */
	@Override
	public void doExecute(String finalLocation, ActionInvocation invocation) throws Exception {
		Template t = null;
		ValueStack stack = ActionContext.getContext().getValueStack();
		HttpServletRequest req = ServletActionContext.getRequest();
		HttpServletResponse res = ServletActionContext.getResponse();
		PageContext pageContext = null;
		boolean usedJspFactory = false;
		ServletContext servletContext = ServletActionContext.getServletContext();
		JspSupportServlet jspSupportServlet = JspSupportServlet.jspSupportServlet;
		// Initialized on every execution with the servlet context; setVelocityManager must have
		// been called first.
		velocityManager.init(servletContext);
		// Reuses a page context stored earlier in the same action context. One is created only
		// when the JSP support servlet exists (8192-byte buffer, auto-flush) and is stored while
		// this result renders, then released.
		pageContext = (PageContext) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.PageContext");
		if (pageContext == null && jspSupportServlet != null) {
			pageContext = JspFactory.getDefaultFactory().getPageContext(jspSupportServlet, req, res, null, true, 8192,
					true);
			ActionContext.getContext().put("com.opensymphony.xwork2.dispatcher.PageContext", pageContext);
			usedJspFactory = true;
		}
		try {
			String encoding = getEncoding(finalLocation);
			String contentType = getContentType(finalLocation);
			// A charset is appended only when an encoding resolves, e.g. "text/html" with "UTF-8"
			// gives "text/html;charset=UTF-8".
			if (encoding != null) {
				contentType = contentType + ";charset=" + encoding;
			}
			t = getTemplate(stack, velocityManager.getVelocityEngine(), invocation, finalLocation, encoding);
			Context context = createContext(velocityManager, stack, req, res, finalLocation);
			res.setContentType(contentType);
			// Output goes to the supplied writer, not the response stream. The writer is flushed
			// but not closed, so the caller keeps ownership.
			t.merge(context, writer);
			writer.flush();
		} catch (Exception e) {
			// The exception is rethrown unchanged.
			throw e;
		} finally {
			if (usedJspFactory) {
				ActionContext.getContext().put("com.opensymphony.xwork2.dispatcher.PageContext", null);
				JspFactory.getDefaultFactory().releasePageContext(pageContext);
			}
		}
	}
}
