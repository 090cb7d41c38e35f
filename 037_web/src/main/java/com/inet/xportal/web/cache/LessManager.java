/*
 * Tracks LESS stylesheet entries per site in the "less" local cache and recompiles them on demand.
 * compileAll compiles each matching entry's web file to CSS and deploys it as a theme file under
 * the entry's site, module and uuid, while lookups by name scan every entry.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.optimizer.ClosureFactory;
import com.inet.xportal.web.optimizer.LessException;

import java.io.IOException;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum LessManager {

	INSTANCE();

	private static final Logger logger = LoggerFactory.getLogger(LessManager.class);

	public class LessCacheManager extends LocalCacheManager<LessItemDTO> {

		private LessCacheManager() {
			super("less");
		}

		/**
		 * Linear scan, case-insensitive on both name and site; returns the first match in key
		 * order, or null.
		 */
		public LessItemDTO getByName(final String name, final String site) {
			if (cacheSize() > 0)
				for (final String key : getKeys()) {
					final LessItemDTO dto = getItem(key);
					if (dto.getName().equalsIgnoreCase(name) && dto.getSite().equalsIgnoreCase(site))
						return dto;
				}
			return null;
		}

		/**
		 * Keyed by uuid, as the deploy handler stores entries, so DTOs of the same name on other
		 * sites stay.
		 */
		public void addItem(final LessItemDTO dto) {
			setItem(dto.getUuid(), dto);
		}

		/**
		 * Removes by uuid, leaving entries of the same name on other sites.
		 */
		public void removeItem(final LessItemDTO dto) {
			removeItem(dto.getUuid());
		}

	}

	private final LessCacheManager instance = new LessCacheManager();

	public LessCacheManager cache() {
		return instance;
	}

	public void compileAll(final String site) {
		if (instance.cacheSize() > 0)
			for (final String key : instance.getKeys()) {
				final LessItemDTO dto = instance.getItem(key);
				// The site comparison is case-sensitive here, unlike getByName, and entries
				// without a css file are skipped.
				if (dto != null && dto.getSite().equals(site) && StringUtils.hasLength(dto.getCssfile())) {
					try {
						final String css = ClosureFactory.less(dto.getSite(), dto.getWebfile());
						FileDeployer.theme(dto.getSite(), dto.getModule(), dto.getUuid(), css);
					} catch (IOException | LessException e) {
						logger.warn("Cannot compile or deploy stylesheet {} of site {}", dto.getName(), dto.getSite(), e);
					}
				}
			}
	}
}
