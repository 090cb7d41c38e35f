package com.inet.xportal.web.interfaces;

/**
 * ImageMagic Factory services.
 *
 */
public interface ImageMagicFactory {

	/**
	 * Image transfer service with imagemagic.
	 * 
	 * @param source          source image location.
	 * @param destination     destination image location.
	 * @param options         image convertion options.
	 * @return transfered image location.
	 */
	public String[] resource(String source, String destination, String options);
}
