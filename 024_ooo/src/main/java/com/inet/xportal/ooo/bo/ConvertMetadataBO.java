/*
 * Caches converted PDF results by file code in the ooo-convert-pdf-metadata collection, reusing
 * ConvertMetadataBase logic and its default application/pdf mime type.
 */
package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The business object for cache metadata from convert engine
 */
@Named("ConvertMetadataBO")
public class ConvertMetadataBO extends ConvertMetadataBase {


    @Inject
    protected ConvertMetadataBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        super(magicContentBF, "ooo-convert-pdf-metadata");
    }


}
