package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The business object for cache metadata from convert engine
 */
@Named("HTML5MetadataBO")
public class HTML5MetadataBO extends ConvertMetadataBase {

    /**
     * {@inheritDoc}
     */
    @Inject
    protected HTML5MetadataBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        super(magicContentBF, "ooo-convert-html5-metadata");
    }

    /**
     * Expired metadata filter
     *
     * @param lastaccess is expired in lastaccess
     * @throws WebOSBOException for catch error
     */
    public void expired(long lastaccess) throws WebOSBOException {
        // Removes records whose lastaccess is strictly before the cutoff; loadByCode refreshes
        // lastaccess on every read.
        super.remove(new QueryImpl().field("lastaccess").lessThan(lastaccess));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String mineType() {
        // HTML5 results default to text/html when add receives no mime type.
        return "text/html";
    }
}
