package com.inet.xportal.web.struts;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.MemoryCacheManager;
import com.inet.xportal.web.context.WebContext;

import java.util.ResourceBundle;

import org.apache.shiro.util.StringUtils;

/**
 * CloudTextProvider is used to load texts from language bundle. It uses the
 * texts definition from struts xml.
 */
public enum CloudTextProvider {
	/**
	 * The only instance; it holds the cache of text provider classes shared by every caller.
	 */
	INSTANCE;

	/**
	 * Cache of classes that are able to provide texts.
	 */
	private final TextProviderCache instance = new TextProviderCache();

	/**
	 *
	 * @return TextProviderCache
	 */
	public TextProviderCache provider() {
		return instance;
	}

	/**
	 * Get text from struts container.
	 *
	 * @param action
	 * @param namespace
	 * @param key
	 * @return a value from multilangual file from struts container.
	 */
	public String getTexts(final AbstractBaseAction action, final String namespace, final String key) {
		// A missing key in the action's bundle throws and is swallowed here, the same as an empty
		// value. Either way the lookup falls through to the registered providers.
		String result;
		try {
			final ResourceBundle bundle = action.getTexts(namespace);
			if (bundle != null) {
				result = bundle.getString(key);
				if (StringUtils.hasLength(result)) {
					return result;
				}
			}
		} catch (Throwable e) {
			// texts is not defined
		}
		try {
			// With no provider classes registered, the key itself is the text.
			if (provider().cacheSize() <= 0) {
				return key;
			}
			// Providers are tried in the order getKeys returns them, and the first non-empty text
			// wins.
			for (final String daoKey : provider().getKeys()) {
				final StrutsTextProvider daoBean = (StrutsTextProvider) WebContext.INSTANCE.cache()
						.getBean(provider().getItem(daoKey));
				if (daoBean != null) {
					result = daoBean.getText(namespace, key, action.getMultilangual());
					if (StringUtils.hasLength(result)) {
						return result;
					}
				}
			}
			return key;
		} catch (Throwable e) {
			// Any failure while asking the providers yields the key rather than an exception.
			return key;
		}
	}

	/**
	 * MemoryCacheManager implementation to store classes those are able to
	 * provide texts.
	 */
	public class TextProviderCache extends MemoryCacheManager<Class> {
		private TextProviderCache() {
		}
	}

}
