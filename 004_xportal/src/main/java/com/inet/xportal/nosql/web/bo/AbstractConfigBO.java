/*
 * Base for settings stored as pair values grouped by a reference, with an in-memory map per
 * reference held in PairValueManager's reference cache. Writes go to the pair value store first
 * and then patch the cached map. Reads fill a missing reference's map from storage before looking
 * up a key. decryptData turns an encrypted stored value back into text with the Triple DES cipher
 * built from the configured encryption key.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigBO {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractConfigBO.class);

    private final AbstractPairValueBO pairValueBO;

    protected AbstractConfigBO(AbstractPairValueBO pairValueBO) {
        this.pairValueBO = pairValueBO;
    }

    protected final AbstractPairValueBO getPairValueBO() {
        return pairValueBO;
    }

    /**
     * An empty key is ignored, and a null or empty value or reference is stored as the empty
     * string. When a pair with the same reference and name already exists, its value is
     * overwritten and no second record is added.
     */
    protected final void addProperty(String reference, String key, String value) {
        if (StringUtils.hasLength(key)) {
            if (!StringUtils.hasLength(value)) {
                value = "";
            }

            if (!StringUtils.hasLength(reference)) {
                reference = "";
            }

            this.logger.debug("Add property into databse");
            PairValueModel model = new PairValueModel();
            model.setName(key);
            model.setReference(reference);
            model.setValue(value);

            this.logger.debug("Save {} to database {}.", reference, getPairValueBO());
            PairValueModel stored = getPairValueBO().loadByName(reference, key);
            if (stored == null) {
                getPairValueBO().add(model);
            } else {
                stored.setValue(value);
                getPairValueBO().update(stored.getUuid(), stored);
            }

            // The cache is patched only after storage succeeds, so the cached map never holds a
            // value that was not written.
            cache(reference, key, value);
        }
    }

    /**
     * Unlike addProperty, reference and key are used as given here. An unknown pair falls through
     * to addProperty, which then normalizes them and ignores an empty key.
     */
    protected final void updateProperty(String reference, String key, String value) {
        if (value == null) {
            value = "";
        }

        this.logger.debug("Update property into databse");
        PairValueModel model = this.getPairValueBO().loadByName(reference, key);

        if (model == null) {
            addProperty(reference, key, value);
        } else {
            model.setValue(value);
            this.getPairValueBO().update(model.getUuid(), model);

            cache(reference, key, value);
        }
    }

    /**
     * Returns the cached value for key under prefix, or the given default when the key is absent.
     * Example: with a cache of {timeout=30}, getProperty(p, "timeout", "10") returns "30" and
     * getProperty(p, "size", "10") returns "10".
     */
    public final String getProperty(String prefix, String key, String value) {
        if (!PairValueManager.INSTANCE.reference().contains(prefix)) {
            cache(prefix);
        }

        Map<String, String> map = (Map<String, String>) PairValueManager.INSTANCE.reference().getItem(prefix);
        return map.containsKey(key) ? map.get(key) : value;
    }

    /**
     * Returns the input unchanged when it is empty, or when building the cipher or decrypting
     * throws anything.
     */
    protected final String decryptData(String value) {
        if (StringUtils.hasLength(value)) {
            try {
                Object[] des = TrippleDesUtil
                        .getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
                value = TrippleDesUtil.decrypt((Cipher) des[0], (SecretKey) des[1], value);
            } catch (Throwable t) {
                // keep the value as given
            }
        }
        return value;
    }

    /**
     * Replaces the whole cached map for a reference with a fresh read from storage, and caches an
     * empty map when nothing is found so later reads skip storage. Items are filtered again by
     * exact reference, treating null as empty, because query(reference) applies no filter for an
     * empty reference.
     */
    protected final void cache(String reference) {
        HashMap<String, String> map = new HashMap<String, String>();

        SearchDTO<PairValueModel> items = getPairValueBO().query(reference);
        if (items != null && items.getTotal() > 0) {
            String ref = reference == null ? "" : reference;
            for (PairValueModel item : items.getItems()) {
                String itemRef = item.getReference() == null ? "" : item.getReference();
                if (ref.equals(itemRef)) {
                    map.put(item.getName(), item.getValue());
                }
            }
        }

        PairValueManager.INSTANCE.reference().setItem(reference, map);
    }

    /**
     * When the reference is not cached yet, the whole map is loaded from storage, which already
     * holds the value just written, so the key is not put separately.
     */
    protected final void cache(String prefix, String key, String value) {
        if (!PairValueManager.INSTANCE.reference().contains(prefix)) {
            cache(prefix);
        } else {
            Map<String, String> map = (Map<String, String>) PairValueManager.INSTANCE.reference().getItem(prefix);
            map.put(key, value);
        }
    }
    
}
