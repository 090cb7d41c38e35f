/*
 * Injectable document store named ObjectDocumentBO. It uses the DocXContext content facade and the
 * default docx-binary path set by AbstractionDocumentBO.
 */
package com.inet.xportal.document.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "ObjectDocumentBO")
public class ObjectDocumentBO extends AbstractionDocumentBO {

    @Inject
    protected ObjectDocumentBO(@ContentContext(context = "DocXContext") MagicContentBF bf)
    {
        super(bf);
    }

}
