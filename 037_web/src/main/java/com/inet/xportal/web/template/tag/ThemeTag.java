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
import org.apache.shiro.util.StringUtils;

/**
 * declare theme css
 */
@XPortalPresentationTag
public class ThemeTag extends BaseTag {

	private static final String CSS_MEDIA_LINK = "<link rel=\"stylesheet\" href=\"%s\" media=\"%s\" type=\"text/css\"></link>\n";

	private static final String CSS_LINK = "<link rel=\"stylesheet\" href=\"%s\" type=\"text/css\"></link>\n";

	@Override
	public String getName() {
		return TagNames.THEME;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void render(List<String> args, String argument, ParserContext context, Writer writer)
			throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
		// add css to head tag after page render
		if (!CollectionUtils.isEmpty(args)) {
			String path = (String) parameter(0);
			String tag = TagNames.THEME;
			// tag registry, example like COMPUTER
			Map tagLinks = getParserVariables(context, TagNames.THEME);
			// Keys are an order prefix, "#", then the path. A path already registered is not added
			// again.
			if (!valueExisted(tagLinks.keySet(), path, 4)) {
				if (args.size() > 1) {
					tag = (String) parameter(1);
					logger.debug("theme render: {}", tag);
					// An optional second parameter selects an environment tag. An unknown tag
					// falls back to theme.
					if (!HeaderTag.environmentTag(tag)) {
						tag = TagNames.THEME;
					}
				}
				// strip theme folder prefix
				if (path.startsWith("/" + TagNames.THEME + "/")) {
					path = path.substring(TagNames.THEME.length() + 1);
				}
				else if (path.startsWith(TagNames.THEME + "/")) {
					path = path.substring(TagNames.THEME.length());
				}
				// The prefix is built from the current entry count, which records declaration
				// order. The value is the device or environment tag.
				tagLinks.put(getOrderPrefix(tagLinks.size(), 3) + "#" + path, tag);
				// set tag css url
				setParserVariables(context, TagNames.THEME, tagLinks);
			}
		}
	}

	/**
	 * render html css link with media for give device.
	 * 
	 * @param writer head writer
	 * @param cdn static resource cdn path
	 * @param url theme relative path
	 * @param css media of the link
	 * @param device device tag
	 * @throws IOException
	 */
	public static void cssWriter(Writer writer, String cdn, String url, String css, String device) throws IOException {
		String path = "";
		boolean isDomain = PageUtil.domainIncluded(url);
		// Relative URLs lose a leading slash and are joined to the base from cssBasePath.
		if (!isDomain) {
			// relative path
			if (url.startsWith("/")) {
				url = url.substring(1);
			}
			// base css server
			path = cssBasePath(cdn);
		}
		logger.debug("cssrender: {}", device);
		// A known device tag wraps the link in its own directive. Otherwise deviceTagBuilder may
		// open one and reports whether a closing #end is needed.
		boolean deviceTagExisted = HeaderTag.deviceTag(device);
		if (deviceTagExisted) {
			// using old tag
			writer.write(String.format("#%s()\n", device));
		}
		else {
			deviceTagExisted = HeaderTag.deviceTagBuilder(writer, device);
		}
		// media specific css
		if (StringUtils.hasLength(css)) {
			// The media attribute is written only when a media value is given.
			writer.write(String.format(CSS_MEDIA_LINK, isDomain ? url : PageUtil.uriBuilder(path, PageUtil.builderURLVersion(url)), css));
		}
		else {
			writer.write(String.format(CSS_LINK, isDomain ? url : PageUtil.uriBuilder(path, PageUtil.builderURLVersion(url))));
		}
		// The #end is written only when a directive was opened above, keeping the block balanced.
		if (deviceTagExisted) {
			// parent directive tag
			writer.write("#end\n");
		}
	}

	/**
	 * calculate css base path
	 * 
	 * @param cdn
	 * @return base path for styles.
	 */
	public static String cssBasePath(String cdn) {
		// Precedence is the file server first, then a cdn value, then the static prefix or context
		// path.
		String path = "";
		if (ConfigureLoader.INSTANCE.fileserver()) {
			// specific file server
			path = ConfigureLoader.INSTANCE.fileserverPath();
		}
		else if (StringUtils.hasLength(cdn)) {
			// custom cdn server or module style
			if (cdn.startsWith("/" + WebContext.INSTANCE.cache().getCtxPath() + "/")) {
				cdn = cdn.substring(WebContext.INSTANCE.cache().getCtxPath().length() + 2);
			}
			else if (cdn.startsWith(WebContext.INSTANCE.cache().getCtxPath() + "/")) {
				cdn = cdn.substring(WebContext.INSTANCE.cache().getCtxPath().length() + 1);
			}
			if(WebContext.INSTANCE.cache().staticServer()) {
				// On a static server, cdn is appended only when local site content is on.
				// Otherwise the static prefix is used alone.
				if (ConfigureLoader.INSTANCE.localSiteContent()) {
					path = PageUtil.uriBuilder(ConfigureLoader.INSTANCE.getStaticPrefix(), cdn);
				}
				else {
					path = ConfigureLoader.INSTANCE.getStaticPrefix();
				}
			}
			else {
				path = PageUtil.uriBuilder(WebContext.INSTANCE.cache().getCtxPath(), cdn);
			}
		}
		else {
			// auto as build in
			if (WebContext.INSTANCE.cache().staticServer()) {
				// custom cdn server
				path = ConfigureLoader.INSTANCE.getStaticPrefix();
			}
			else {
				path = WebContext.INSTANCE.cache().getCtxPath();
			}
		}
		return path;
	}
}
