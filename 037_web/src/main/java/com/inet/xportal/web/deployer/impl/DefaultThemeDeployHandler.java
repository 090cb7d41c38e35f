package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.template.DefaultParserContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.velocity.CloudParserEngine;

import java.io.StringWriter;

import javax.servlet.ServletContext;

import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;

/**
 * Theme css pattern /module/_theme/_item.css or /module/_theme/_item/ css deploy filename query or validated
 */
public class DefaultThemeDeployHandler extends DeployHandler {

	/** Theme key */
	public static final String DEPLOY_HANDLE_KEY = "theme";

	public DefaultThemeDeployHandler() {
	}

	@Override
	public final String getHandleName() {
		return DEPLOY_HANDLE_KEY;
	}

	@Override
	protected String getWebPath() {
		return WebContext.INSTANCE.cache().getStaticPath();
	}

	@Override
	protected final String parser(final ServletContext servletContext, final String site, final String key,
			final String module, final String filename, final String webContent) {
		SiteDTO siteDTO = SiteManager.INSTANCE.cache().getItem(site);
		// With no site or empty content, nothing is parsed, written or cached.
		if (siteDTO == null || !StringUtils.hasLength(webContent)) {
			return key;
		}
		DefaultParserContext parserContext = new DefaultParserContext(filename, key, siteDTO);
		StringWriter str = new StringWriter();
		try {
			// Content is rendered by the template engine first; theme receives the rendered CSS
			// and looks up "media" in the context only after parsing.
			CloudParserEngine.INSTANCE.cache().parser(parserContext, webContent, str);
			theme(servletContext, parserContext, key, module, str.toString());
		} finally {
			IOUtils.closeQuietly(str);
		}
		return key;
	}

	@Override
	protected final void parser(final ServletContext servletContext, final String key, final String url, final String module) {
		// The key serves as both the cache key and the file name, matching how the deploy side
		// wrote them.
		theme(servletContext, key);
	}

	/**
	 * Generate a css resource to client browser
	 *
	 * @param servletContext
	 *            servlet context
	 * @param parserContext
	 *            the parser context
	 * @param filename
	 *            the file name
	 * @param module
	 *            module name
	 * @param css
	 *            the css content
	 * @return css item dto
	 */
	protected final CSSItemDTO theme(final ServletContext servletContext, final ParserContext parserContext,
			final String filename, final String module, final String css) {
		String filePath = ConfigureLoader.INSTANCE.getFsHandler().writeTheme(parserContext.getSite().getUuid(), module, filename,
				css, getModified(module));
		// The default media is "screen" unless the parser context holds a "media" entry.
		String media = "screen";

		if (parserContext.hasKey("media")) {
			media = (String) parserContext.getValue("media").get("media");
		}

		// The root module "_##" uses the bare context name as the URI; other modules go through
		// makeURI with the module.
		CSSItemDTO dto = new CSSItemDTO(filename, "_##".equals(module) ? parserContext.getName() : PageUtil.makeURI(module, parserContext.getName()),
				module, media, parserContext.getSite().getUuid(), filePath);

		// the css cache not allow to failover key
		CSSManager.INSTANCE.cache(remoteCache()).setItem(dto.getUuid(), dto);
		// cache(true) always receives the item. In local mode cache(false) receives it as well.
		if (!remoteCache()) {
			// easy compile for local
			CSSManager.INSTANCE.cache(true).setItem(dto.getUuid(), dto);
		}

		return dto;
	}

	/**
	 * Remove css item
	 *
	 * @param servletContext
	 *            servlet context
	 * @param name
	 *            the item name
	 * @return removed dto
	 */
	protected final CSSItemDTO theme(final ServletContext servletContext, final String name) {
		// common css parse
		CSSItemDTO dto = CSSManager.INSTANCE.cache(remoteCache()).getItem(name);

		// Lookup tries cache(remoteCache()) first and, in remote mode, the local cache next. Null
		// means neither cache had the item and nothing is deleted.
		if (dto == null) {
			if (remoteCache()) {
				dto = CSSManager.INSTANCE.cache(false).getItem(name);
			}
			if (dto == null) {
				return null;
			}
		}

		// The item is removed from cache(remoteCache()); in remote mode it is removed from
		// cache(false) too, and in local mode from cache(true) too.
		CSSManager.INSTANCE.cache(remoteCache()).removeItem(name);
		if (remoteCache()) {
			// easy compile for local
			CSSManager.INSTANCE.cache(false).removeItem(name);
		} else {
			CSSManager.INSTANCE.cache(true).removeItem(name);
		}
		// Only in local mode is the theme name dropped from the site's theme list and the site
		// written back to its cache.
		if (!remoteCache()) {

			SiteDTO sds = SiteManager.INSTANCE.cache().getItem(dto.getSite());
			if (sds.getThemes().contains(dto.getName())) {
				sds.getThemes().remove(dto.getName());
				SiteManager.INSTANCE.cache().setItem(sds.getKey(), sds);
			}
		}

		// The file is deleted last, after the cache entries, using the same name the deploy side
		// passed to writeTheme.
		ConfigureLoader.INSTANCE.getFsHandler().deleteTheme(dto.getSite(), dto.getModule(), name);
		return dto;
	}
}
