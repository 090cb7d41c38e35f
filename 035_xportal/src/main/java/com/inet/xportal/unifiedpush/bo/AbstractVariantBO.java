/*
 * Base store for Variant records. Adding a simple push variant returns the existing one instead of
 * creating a second, and the loaders query by variant ID (with or without the secret), by type, or
 * by a list of variant IDs. Subclasses supply the content binding and the collection name through
 * the constructor.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.api.VariantType;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

public abstract class AbstractVariantBO extends MagicContentBO<Variant> {

    protected AbstractVariantBO(MagicContentBF configBF, String collection) {
        super(configBF, collection);
    }

    @Override
    public String add(Variant variant) throws WebOSBOException {
        // only one simple push variant is kept, reuse the existing one
        if (VariantType.SIMPLE_PUSH.name().equalsIgnoreCase(variant.getType())) {
            // The incoming type is compared ignoring case, but the lookup matches the exact enum
            // name. If one is found, its UUID is returned and nothing is stored.
            Variant v = loadSimplePushVariant();
            if (v != null) {
                return v.getUuid();
            }
        }
        return super.add(variant, new String[] { "type" });
    }

    public Variant loadByVariantID(final String variantId, final String secret) throws WebOSBOException {
        // This matches only when both the variant ID and the secret equal the stored values.
        return super.load(new QueryImpl().field("variantID").equal(variantId).field("secret").equal(secret));
    }

    public Variant loadByVariantID(final String variantId) throws WebOSBOException {
        return super.load(new QueryImpl().field("variantID").equal(variantId));
    }
    
    public Variant loadByType(final String type) throws WebOSBOException {
        // It returns a single record even when several variants share the type.
        return super.load(new QueryImpl().field("type").equal(type));
    }
    
    public Variant loadSimplePushVariant() throws WebOSBOException {
        return super.load(new QueryImpl().field("type").equal(VariantType.SIMPLE_PUSH.name()));
    }
    
    public SearchDTO<Variant> queryByVariantIDs(final List<String> variantIDs) throws WebOSBOException {
        // This is an in-list match, so an ID that is not stored is simply absent from the result.
        return super.query(new QueryImpl().field("variantID").in(variantIDs));
    }

}
