/*
 * Decides, per session and request path, whether the caller's organisation may reach that path,
 * and caches each decision as a Boolean in the "firm-prefixes" local cache. verify tries, in
 * order, the cached answer, pages under the "/xsite" or "/smartcloud" areas, exclusive JSON-RPC
 * paths, the organisation check, and then the registered verification services with their URI
 * restrictions. inheritVerify handles the page branch, and removeByPrefix drops cached decisions
 * for one path segment.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.interfaces.UriRestriction;
import com.inet.xportal.web.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public enum FirmPrefixManager {

	INSTANCE();

	private final FirmPrefixCacheManager instance = new FirmPrefixCacheManager();

	public class FirmPrefixCacheManager extends LocalCacheManager<Boolean> {

		private FirmPrefixCacheManager() {
			super("firm-prefixes");
		}

		/**
		 * Verification service classes, resolved as beans on each uncached verify; while the list
		 * is empty, every session with an organisation id is let through.
		 */
		private final List<Class<? extends FirmPrefixVerification>> services = new ArrayList<>();

		public void register(final Class<? extends FirmPrefixVerification> service) {
			services.add(service);
		}

		/**
		 * Restriction classes, consulted only after a service has accepted the path.
		 */
		private final List<Class<? extends UriRestriction>> restrictUri = new ArrayList<>();

		public void restriction(final Class<? extends UriRestriction> restriction) {
			restrictUri.add(restriction);
		}
	}

	public FirmPrefixCacheManager prefix() {
		return instance;
	}

	public boolean verify(final String xsession, final String uri) throws WebSecurityException {
		// The key combines session and URI, so the same path is judged separately for each
		// session.
		final String key = PageUtil.makeURI(xsession, uri);
		if (prefix().contains(key))
			return prefix().getItem(key);

		// When the extension occurs after position 0, the URI is cut just before it, so a page
		// requested with that extension and any suffix is looked up by its bare path; at position
		// 0 or absent, the URI is used whole.
		final int firstPos = uri.indexOf(XUriManager.INSTANCE.getExtension());
		final String newPath = firstPos > 0 ? uri.substring(0, firstPos) : uri;
		if (XUriManager.INSTANCE.cache(false).contains("/xsite" + newPath))
			return inheritVerify(key, xsession, "/xsite" + newPath);
		else if (XUriManager.INSTANCE.cache(false).contains("/smartcloud" + newPath))
			return inheritVerify(key, xsession, "/smartcloud" + newPath);

		// Exclusive RPC paths need only a local context or an organisation id and skip the
		// services.
		if (JsonRpcManager.INSTANCE.rpc().exclusive("/" + key)) {
			final boolean valid = WebContext.INSTANCE.cache().localContext(xsession)
					|| StringUtils.hasLength(OrganizationManager.INSTANCE.getOrganId(xsession));
			prefix().setItem(key, valid);
			return valid;
		}

		if (!StringUtils.hasLength(OrganizationManager.INSTANCE.getOrganId(xsession))) {
			prefix().setItem(key, false);
			return false;
		}

		if (CollectionUtils.isEmpty(prefix().services)) {
			prefix().setItem(key, true);
			return true;
		}

		// The first service that accepts decides; later services are not asked.
		for (final Class<? extends FirmPrefixVerification> clazz : prefix().services) {
			final FirmPrefixVerification service = WebContext.INSTANCE.cache().getBean(clazz);
			if (service != null && service.verification(xsession, uri)) // valid
			{
				for (final Class<? extends UriRestriction> clss : prefix().restrictUri) {
					final UriRestriction res = WebContext.INSTANCE.cache().getBean(clss);
					if (res != null && res.uriDenied(xsession, uri)) {
						// The key is removed rather than cached as false, so the next call runs
						// the checks again and throws again.
						prefix().removeItem(key);
						throw new WebSecurityException("ACCESS IS DINIED!");
					}
				}
				prefix().setItem(key, true);
				return true;
			}
		}
		prefix().setItem(key, false);
		return false;
	}

	public boolean inheritVerify(final String key, final String xsession, final String uri) {
		if (WebContext.INSTANCE.cache().localContext(xsession)) {
			prefix().setItem(key, true);
			return true;
		}

		if (!StringUtils.hasLength(OrganizationManager.INSTANCE.getOrganId(xsession))) {
			prefix().setItem(key, false);
			return false;
		}

		// Maps the prefixed path to a page uuid, then to the page itself; a missing page falls
		// through to denial.
		final String uuid = XUriManager.INSTANCE.cache(false).getItem(uri);
		final PageDTO dto = PageManager.INSTANCE.cache(false).getItem(uuid);
		if (dto != null && (dto.isInherit() || !StringUtils.hasLength(dto.getSecure()))) {
			prefix().setItem(key, true);
			return true;
		}
		// False is cached before throwing, so a repeat call through verify returns false from the
		// cache instead of throwing.
		prefix().setItem(key, false);
		throw new WebSecurityException("ACCESS IS DINIED!");
	}

	public void removeByPrefix(final String path) {
		// Matches the segment anywhere in a key, so path "abc" clears every key containing
		// "/abc/".
		for (final String key : prefix().getKeys())
			if (key.contains("/" + path + "/"))
				prefix().removeItem(key);
	}
}
