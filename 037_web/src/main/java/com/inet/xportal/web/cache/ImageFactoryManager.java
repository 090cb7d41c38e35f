/*
 * Keeps one shared in-memory cache of ImageMagicFactory instances, built with the base's default
 * constructor and reached through factory().
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.interfaces.ImageMagicFactory;

public enum ImageFactoryManager {

	INSTANCE();

	public class ImageFactoryCacheManager extends MemoryCacheManager<ImageMagicFactory> {

		private ImageFactoryCacheManager() {
			super();
		}

	}

	private final ImageFactoryCacheManager instance = new ImageFactoryCacheManager();

	public ImageFactoryCacheManager factory() {
		return this.instance;
	}
}
