/*
 * Renders a template tag whose body can be replaced by a master page and filled with widget
 * regions. The first argument is a JSON object; its "template" key names a master page. When that
 * name is in the master page cache, the template text is loaded through the site's template
 * handler. Every other key becomes a Velocity variable that expands to a #widget directive. The
 * template text is evaluated twice: once with those region variables to build the final text, then
 * against the parser context to write the output.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.MasterPageManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamic template and content load
 */
@XPortalPresentationTag
public class TemplateTag extends BaseTag {

	private final Logger logger = LoggerFactory.getLogger(TemplateTag.class);

	@Override
	public String getName() {
		return TagNames.TEMPLATE;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	protected void render(List<String> args, String argument, ParserContext context, Writer writer)
			throws ParseErrorException, MethodInvocationException, IOException {
		if (pageCtx != null) {
			// The trimmed tag body is the default template; it stays in use when there are no
			// arguments or when the named master page is not cached.
			String template = argument.trim();
			if (!CollectionUtils.isEmpty(args)) {
				JSONObject params = JSONObject.fromObject(args.get(0));
				// load template
				if (params.containsKey("template")) {
					String key = params.getString("template");
					// The key is removed so that "template" is not later turned into a widget
					// region variable.
					params.remove("template");
					logger.debug("Template key {}", key);
					// The loop that dumps every cached master page runs only when debug logging is
					// on.
					if (logger.isDebugEnabled()) {
						for (String k : MasterPageManager.INSTANCE.cache().getKeys()) {
							logger.debug("Master key {} has value {}", k, MasterPageManager.INSTANCE.cache().getItem(k));
						}
					}
					if (MasterPageManager.INSTANCE.cache().contains(key)) {
						// load master page
						DeployHandler loader = ConfigureLoader.INSTANCE.ini().getSiteHandler().getTemplateHandler();
						logger.debug("Query {} template in site {}", key, pageCtx.getSite().getUuid());
						// The loader receives the site UUID and the cached master page value. A
						// result that is not a TWPDataModel sets template to null, and then
						// nothing is written, even when the tag had a body.
						Object templateModel = loader.load(pageCtx.getSite().getUuid(), MasterPageManager.INSTANCE.cache().getItem(key));
						logger.debug("Template value {}", templateModel);
						if (templateModel != null && templateModel instanceof TWPDataModel) {
							template = ((TWPDataModel) templateModel).getTemplate();
						}
						else {
							template = null;
						}
					}
				}

				// load region for template
				if (StringUtils.hasLength(template) && params != null && params.keys().hasNext()) {
					Context velocityContext = new VelocityContext();
					Iterator keys = params.keys();
					while (keys.hasNext()) {
						String key = String.valueOf(keys.next());
						String ref = params.getString(key);
						// Each key maps to directive text. For example {"header":"nav"} sets
						// $header to #widget(""nav"") followed by a newline, since the reference
						// is wrapped in quotes both by the format and by the concatenation.
						velocityContext.put(key, String.format("#widget(\"%s\")\n", "\"" + ref + "\""));
					}
					// append widget to template
					template = evaluate(velocityContext, template);
				}
			}
			// render template
			if (StringUtils.hasLength(template)) {
				logger.debug("Template content {}", template);
				evaluate(context, template, writer);
			}
		}
	}
}
