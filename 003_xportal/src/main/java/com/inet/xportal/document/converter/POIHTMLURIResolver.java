package com.inet.xportal.document.converter;

import fr.opensagres.poi.xwpf.converter.core.IURIResolver;

/**
 * JSP path resolver. We load images from BLOB by context path
 *
 */
public class POIHTMLURIResolver implements IURIResolver {

    private final String baseURL;

    public POIHTMLURIResolver(String baseURL) {
        this.baseURL = baseURL;
    }

    public String resolve(String fileName) {
        return baseURL + "&name=" + fileName;
    }

}
