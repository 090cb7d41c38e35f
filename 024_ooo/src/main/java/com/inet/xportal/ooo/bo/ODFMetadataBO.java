/*
 * Keeps ODF conversion results in their own collection with the shared ConvertMetadataBase add and
 * load logic. It changes only the default mime type and widens removeByCode to cover every code
 * derived from one file.
 */
package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.ooo.model.ConvertMetadata;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The business object for cache metadata from convert engine
 */
@Named("ODFMetadataBO")
public class ODFMetadataBO extends ConvertMetadataBase {

    /**
     * {@inheritDoc}
     */
    @Inject
    protected ODFMetadataBO(@ContentContext(context = "CloudOoo") MagicContentBF magicContentBF) {
        super(magicContentBF, "ooo-convert-odf-metadata");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeByCode(String code) throws WebOSBOException {
        Query query = new QueryImpl();
        // Besides the exact code, the like criterion on code + "-" targets keys of the form
        // ConvertUtilBO builds, md5 + "-" + mime type.
        query.and(query.or((Criteria) query.criteria("code").equal(code), (Criteria) query.criteria("code").like(code + "-")));
        SearchDTO search = super.query((QueryImpl) query);
        if (search != null && search.getTotal() > 0) {
            for (ConvertMetadata convertMetadata : (List<ConvertMetadata>) (List) search.getItems()) {
                // Each hit is removed through the base method with its own full code, which
                // deletes its binaries and then its metadata record.
                super.removeByCode(convertMetadata.getCode());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String mineType() {
        return "odf/mimetype";
    }
}
