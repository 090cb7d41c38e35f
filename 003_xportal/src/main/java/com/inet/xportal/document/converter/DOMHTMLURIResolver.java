package com.inet.xportal.document.converter;

import org.odftoolkit.odfdom.converter.core.IURIResolver;

/**
 * JSP path resolver. We load images from BLOB by context path
 *
 */
public class DOMHTMLURIResolver implements IURIResolver {

    private final String baseURL;

    public DOMHTMLURIResolver(String baseURL) {
        this.baseURL = baseURL;
    }

    public String resolve(String fileName) {
        return baseURL + "&name=" + fileName;
    }

}
