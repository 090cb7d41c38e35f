/*
 * Renders an xscript block as a script element holding the block body, with an optional source
 * path and device environment. render chooses between an inline script and one with a src. The
 * static jsrender resolves the path through JavaScriptTag.jsPath, adds the URL version, and wraps
 * the element in a device directive when the environment names a device.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <ul>
 * The tag is define as following:
 * <li>#xscript()
 * ...
 * #end
 * <li>#xscript('https://cdn.example/js/app.min.js','default')
 * ...
 * #end
 * 
 */
@XPortalPresentationTag
public class JavaXScriptTag extends BaseTag {

	private static final String SRC_SCRIPT = "<script type=\"text/javascript\" src=\"%s\">\n%s\n"
			+ "</script>\n";

	public static final String EMPTY_SCRIPT = "<script type=\"text/javascript\">\n%s\n"
			+ "</script>\n";

	@Override
	public String getName() {
		return "xscript";
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	protected void render(List<String> parameters, String body,
			ParserContext vars, Writer outer)
			throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if (!StringUtils.hasLength(body))
			return;
		// When compression is enabled, the body is wrapped in a #jszip() ... #end directive before
		// it is written.
		if (ConfigureLoader.INSTANCE.compressor()) {
			body = "#jszip()\n" + body + "\n#end\n";
		}
		if (CollectionUtils.isEmpty(parameters)) {
			outer.write(String.format(EMPTY_SCRIPT, body));
			return;
		}
		String resource = (String) parameter(0);

		// With one parameter, that value serves as both resource and environment;
		// #xscript('phone') gives the environment "phone".
		String environment = (parameters.size() > 1 ? (String) parameter(1) : resource);

		// A lone device name such as 'phone' is not a path, so the script becomes inline.
		if (parameters.size() == 1 && HeaderTag.environmentTag(environment)) {
			/*
			 * Prevent the resource contain the environment information
			 */
			resource = "#";
		}
		// A "#" resource, whether given or set above, writes an inline script and drops any
		// environment.
		if ("#".equals(resource)) {
			outer.write(String.format(EMPTY_SCRIPT, body));
			return;
		}
		jsrender(outer, resource, body, environment);
	}

	public static void jsrender(Writer outer, String webfile, String body,
			String env) throws IOException {
		/*
		 * Paths without a domain are resolved like the script tag does.
		 */
		if (!PageUtil.domainIncluded(webfile)) {
			// Relative paths are resolved the way the script tag resolves them, and paths that
			// include a domain are used as given.
			webfile = JavaScriptTag.jsPath(webfile);
		}
		if (HeaderTag.environmentTag(env)) {
			/*
			 * Anydevice tag is enabled for using wrapper logic
			 */
			if (HeaderTag.deviceTag(env)) {
				outer.write(String.format(HeaderTag.ENVIRONMENT_TAG, env));
			} else {
				// A comma-separated device list becomes one #anydevice directive, and the "#end"
				// written after the script closes either form.
				HeaderTag.deviceTagBuilder(outer, env);
			}
			outer.write(String.format(SRC_SCRIPT,
					PageUtil.builderURLVersion(webfile), body));
			outer.write("#end\n");
		} else {
			outer.write(String.format(SRC_SCRIPT,
					PageUtil.builderURLVersion(webfile), body));
		}
	}
}
