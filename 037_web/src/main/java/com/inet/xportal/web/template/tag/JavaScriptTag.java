package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * 
 * The tag define as following as:
 * 
 * <pre>
 * #script('js1','bottom')
 * #script('js2')
 * </pre>
 * 
 */
@XPortalPresentationTag
public class JavaScriptTag extends BaseTag {
	/**
	 * Flag that moves a script to the bottom of the page.
	 */
	public static final String PERFORMNACE = "BOTTOM";

	private static final String ESRC_SCRIPT = "<script type=\"text/javascript\" src=\"%s\">"
			+ "</script>\n";

	@Override
	public String getName() {
		return "script";
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if (CollectionUtils.isEmpty(parameters))
			return;
		Map<String, Object> evctx = getParserVariables(vars);
		/*
		 * Scripts are stored under an order prefix plus their path, so a
		 * repeated script is found by its path.
		 */
		String javascript = (String) parameter(0);
		// Only the first registration of a path counts; a later #script with the same path is
		// dropped even if it gives another environment.
		if (valueExisted(evctx.keySet(), javascript, 4)) {
			// ignore repeat
			return;
		}

		// The stored value is "" for a plain script, a device list, "#" for bottom, or "#"
		// followed by a device list.
		String environment = "";
		if (parameters.size() > 1) {
			environment = (String) parameter(1);
			if (!HeaderTag.environmentTag(environment))
				/*
				 * Not a device environment: only the BOTTOM flag is kept, as
				 * "#", and only without performance mode.
				 */
				if (!ConfigureLoader.INSTANCE.performance()
						&& PERFORMNACE.equalsIgnoreCase(environment))
					environment = "#";
				else
					environment = "";
			/*
			 * Without performance mode a third BOTTOM parameter forces the
			 * script to the bottom of the page.
			 */
			if (!ConfigureLoader.INSTANCE.performance()
					&& parameters.size() > 2) {
				String position = (String) parameter(2);
				// The startsWith check keeps the flag from doubling: ('a.js','bottom','bottom')
				// stays "#", while ('a.js','phone','bottom') becomes "#phone".
				if (PERFORMNACE.equalsIgnoreCase(position)
						&& !environment.startsWith("#"))
					/*
					 * the "#" flag marks the script to render at the bottom of
					 * the page
					 */
					environment = "#" + environment;
			}
		}
		// The prefix is built from the map size before insertion, followed by "#" and the path.
		evctx.put(getOrderPrefix(evctx.size(), 3) + "#" + javascript,
				environment);
		setParserVariables(vars, evctx);
	}

	public static void jsrender(Writer outer, String webfile)
			throws IOException {
		jsrender(outer, webfile, false, "");
	}

	public static void jsrender(Writer outer, String webfile, String env)
			throws IOException {
		jsrender(outer, webfile, false, env);
	}

	/**
	 * With raw set, the path is neither resolved nor versioned. A device environment wraps the
	 * script in a device directive that is closed by #end.
	 */
	public static void jsrender(Writer outer, String webfile, boolean raw,
			String env) throws IOException {
		/*
		 * Paths without a domain are resolved against the file server, static
		 * server or context path.
		 */
		if (!PageUtil.domainIncluded(webfile) && !raw) {
			webfile = jsPath(webfile);
		}
		if (HeaderTag.environmentTag(env)) {
			/*
			 * Anydevice tag is enabled for using wrapper logic
			 */
			if (HeaderTag.deviceTag(env)) {
				outer.write(String.format(HeaderTag.ENVIRONMENT_TAG, env));
			} else {
				HeaderTag.deviceTagBuilder(outer, env);
			}
			outer.write(String
					.format(ESRC_SCRIPT, raw ? webfile : PageUtil
							.builderURLVersion(webfile)));
			outer.write("#end\n");
		} else {
			outer.write(String.format(ESRC_SCRIPT,
					raw ? webfile : PageUtil.builderURLVersion(webfile)));
		}
	}

	/**
	 * Resolution order is file server first, then static server, then the context path.
	 */
	public static String jsPath(String webfile) {
		if (webfile.startsWith("/")) {
			webfile = webfile.substring(1);
		}
		if (ConfigureLoader.INSTANCE.fileserver()) {
			webfile = PageUtil.uriBuilder(
					ConfigureLoader.INSTANCE.fileserverPath(), webfile);
		} else if (WebContext.INSTANCE.cache().staticServer()) {
			if (webfile.startsWith("/"
					+ WebContext.INSTANCE.cache().getCtxPath() + "/")) {
				// Strips a leading context path so it does not follow the static prefix. With
				// context "xportal", "xportal/js/a.js" becomes "js/a.js".
				webfile = webfile
						.substring(WebContext.INSTANCE.cache().getCtxPath()
								.length() + 2);
			} else if (webfile.startsWith(WebContext.INSTANCE.cache()
					.getCtxPath() + "/")) {
				webfile = webfile
						.substring(WebContext.INSTANCE.cache().getCtxPath()
								.length() + 1);
			}
			webfile = PageUtil
					.uriBuilder(
							ConfigureLoader.INSTANCE.getStaticPrefix(),
							webfile);
		} else {
			webfile = PageUtil.uriBuilder(WebContext.INSTANCE.cache()
					.getCtxPath(), webfile);
		}
		return webfile;
	}
}
