/*
 * Serves page previews by building a page's markup from the stored page and its template.
 * loadPageDesign takes the page and template business objects from the web context cache, loads
 * the page by id, then loads the page's template and merges the two through
 * DesignPageUtil.pageMakeup. It returns the page name and the merged content, and falls back to
 * the inherited loader when a bean, the page or the template is missing, or when the merge gives
 * nothing. addElement saves elements handed to it through the cached element business object.
 */
package com.inet.xportal.design.handler;

import com.inet.xportal.design.bo.BasicElementBO;
import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.bo.DesignTemplateBO;
import com.inet.xportal.design.data.ElementStyle;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.design.utils.DesignPageUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.impl.DesignPageMagicHandler;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagePreviewMagicHandler extends DesignPageMagicHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(PagePreviewMagicHandler.class);
		
	public void addElement(final Object element, final String refid, final String group) {
		// A null element or an object that is not a BasicElement is ignored without any error.
		if(element!=null && (element instanceof BasicElement)) {
			BasicElement newelement = (BasicElement)element;
			BasicElementBO ebo = WebContext.INSTANCE.cache().getBean(BasicElementBO.class);
			// If no element business object is cached, the element is not saved at all.
			if(ebo != null) {
				// The style match ignores case. For an inline element, the group value becomes its
				// content and the reference id is cleared; any other style keeps the given
				// reference id.
				if(ElementStyle.INLINE.name().equalsIgnoreCase(newelement.getStyle())) {
					newelement.setContent(group);
					newelement.setRefid("");
				} else {
					newelement.setRefid(refid);
				}
				ebo.add(newelement);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.web.deployer.impl.DesignPageMagicHandler#loadPageDesign(java.lang.String, java.lang.String)
	 */
	@Override
	protected String[] loadPageDesign(String contextPath, String pageId) {
		logger.debug("Load page {} design content.", pageId);
		DesignPageBO pagebo = WebContext.INSTANCE.cache().getBean(DesignPageBO.class);
		DesignTemplateBO templatebo = WebContext.INSTANCE.cache().getBean(DesignTemplateBO.class);
		if(pagebo != null && templatebo!=null) {
			DesignPage page = pagebo.load(pageId);
			if(page != null) {
				logger.debug("Load template {} in page.", page.getTemplateID(), page.getName());
				DesignTemplate template = templatebo.load(page.getTemplateID());
				if(template != null) {
					String content = DesignPageUtil.pageMakeup(page, template.getContent());
					logger.debug("Page content {}", content);
					// The result is ordered as page name, then content. A null or empty merge
					// result falls through to the inherited loader.
					if(StringUtils.hasLength(content))return new String[]{page.getName(), content};
				}
			}
		}
		return super.loadPageDesign(contextPath, pageId);
	}
}
