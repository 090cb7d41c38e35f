package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.data.VariantType;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

/**
 * Business Object abstract class for all Variant classes type.
 */
public abstract class AbstractVariantBO extends MagicContentBO<Variant> {

    protected AbstractVariantBO(MagicContentBF bf, String bfName) {
        super(bf, bfName);
    }

    @Override
    public String add(Variant variant) throws WebOSBOException {
        String variantUUID;

        // The type is compared ignoring case, so a lower-case simple push type also returns the
        // stored simple push variant's UUID.
        if (VariantType.SIMPLE_PUSH.name().equalsIgnoreCase(variant.getType())) {
            Variant pushVariant = loadSimplePushVariant();
            if (pushVariant != null) {
                variantUUID = pushVariant.getUuid();
                return variantUUID;
            }
        }

        // This lookup matches the type exactly. If a variant of this type already exists, its UUID
        // is returned, and the given variant is neither stored nor merged.
        Variant variantToAdd = loadByType(variant.getType());
        if (variantToAdd == null) {
            variantUUID = super.add(variant);
        } else {
            variantUUID = variantToAdd.getUuid();
        }
        return variantUUID;
    }

    /**
     * get the variant by its variant id and secret
     * 
     * @param variantId The variant id. Not null.
     * @param secret The secret. Not null.
     * @return Variant
     */
    public Variant loadByVariantID(String variantId, String secret) throws WebOSBOException {
        // Both the variant id and the secret must match, so a wrong secret loads nothing.
        QueryImpl query = ((Query) new QueryImpl().field("variantID").equal(variantId))
                .field("secret").equal(secret);
        return super.load(query);
    }

    /**
     * get the variant by its variant id
     * 
     * @param variantId The variant id. Not null.
     * @return Variant
     */
    public Variant loadByVariantID(String variantId) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("variantID").equal(variantId);
        return super.load(query);
    }

    /**
     * get a variant if there is one of the given variant type is defined
     * 
     * @param type The variant type. Not null.
     * @return Variant. Can be null.
     */
    public Variant loadByType(String type) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("type").equal(type);
        return super.load(query);
    }

    /**
     * Load the simple push variant if there is any 
     * 
     * @return Variant. Can be null.
     */
    public Variant loadSimplePushVariant() throws WebOSBOException {
        // Uses the enum constant's name, so the stored type must match it exactly.
        return loadByType(VariantType.SIMPLE_PUSH.name());
    }

    /**
     * query by variant ids
     * 
     * @param variants list of variant IDs
     * @return SearchDTO
     */
    public SearchDTO<Variant> queryByVariantIDs(List<String> variants) throws WebOSBOException {
        QueryImpl query = new QueryImpl().field("variantID").in(variants);
        return super.query(query);
    }

    public abstract void removeByApplication(String applicationID) throws WebOSBOException;

    public abstract SearchDTO<Variant> queryByApplication(String applicationID) throws WebOSBOException;

    public abstract SearchDTO<Variant> queryByApplication(String applicationID, String variantType)
            throws WebOSBOException;
}
