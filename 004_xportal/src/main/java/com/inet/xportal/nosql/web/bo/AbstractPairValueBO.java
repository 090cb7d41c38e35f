/*
 * Stores name/value pairs grouped by a reference string, in "icloudplatform-pairvalue" unless
 * another collection is given. The reference and name together act as the lookup key. add and
 * update find an existing record by that key through loadByName, so callers need no uuid. update,
 * removeByID and removeByName then call broadcastInvoke with the affected reference.
 * broadcastInvoke does nothing here, and subclasses may override it. The homeDefault methods keep
 * a value under a prefix, named by a rule that combines a config name with a default page path.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

public abstract class AbstractPairValueBO extends MagicContentBO<PairValueModel> implements BeanInitiateInvoke {

    protected AbstractPairValueBO(MagicContentBF bf) {
        this(bf, "icloudplatform-pairvalue");
    }

    protected AbstractPairValueBO(MagicContentBF bf, String collectionName) {
        super(bf, collectionName);
    }

    /**
     * Check a pair value item is exists or not
     * 
     * @param name
     * @param reference
     * @return
     */
    public boolean exists(String name, String reference) {
        // Counts records matching both reference and name.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("reference")
                .equal(reference);
        query.field("name").equal(name);
        return super.count((QueryImpl)query) > 0;
    }

    /**
     * Goes straight to the inherited query so it returns every pair, unlike the overridden query()
     * below.
     */
    public SearchDTO<PairValueModel> queryAll() throws WebOSBOException {
        return super.query();
    }

    @Override
    public SearchDTO<PairValueModel> query() throws WebOSBOException {
        // Restricted to the "__inet_icloud" reference; use queryAll to get every pair.
        return query("__inet_icloud");
    }

    public List<String> group() throws WebOSBOException {
        // Lists each distinct reference across the whole collection.
        return super.distinct("reference", new QueryImpl<JSONDB>());
    }

    public List<String> name(String reference) throws WebOSBOException {
        return super.distinct("name",
                (QueryImpl) new QueryImpl<JSONDB>().field("reference").equal(reference));
    }

    public SearchDTO<PairValueModel> query(String reference)
            throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>();

        // An empty or null reference adds no filter, so every pair is returned.
        if (StringUtils.hasLength(reference)) {
            query.field("reference").equal(reference);
        }

        return super.query((QueryImpl)query);
    }

    public SearchDTO<PairValueModel> queryInOrder(String reference)
            throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("reference").equal(
                reference);
        // Results are sorted ascending by the order field.
        query.order("+order");
        return query((QueryImpl)query);
    }

    public SearchDTO<PairValueModel> query(List<String> ids)
            throws WebOSBOException {
        List<Object> oids = new ArrayList<Object>();

        // Each id is converted through BaseDBStore.getId before the _id lookup, and the results
        // are sorted by order.
        for (String id : ids) {
            oids.add(BaseDBStore.getId(id));
        }

        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").in(oids);
        query.order("+order");
        return query((QueryImpl)query);
    }

    @Override
    public String add(PairValueModel model) throws WebOSBOException {
        // When the key is already stored, nothing is written. The stored value, cached flag and
        // order are copied into the given model and the stored uuid is returned, so add never
        // overwrites a value; update does that.
        PairValueModel existing = loadByName(model.getReference(), model.getName());

        // if not, insert new
        if (existing == null) {
            return super.add(model);
        }

        // already stored: copy the stored values into the given model
        model.setValue(existing.getValue());
        model.setCached(existing.isCached());
        model.setOrder(existing.getOrder());
        model.setBrief(model.getBrief());

        return existing.getUuid();
    }

    /**
     * Returns the removed record, or null. The broadcast happens only when a record existed.
     */
    public PairValueModel removeByID(String id) throws WebOSBOException {
        PairValueModel pv = super.load(id);
        if (pv != null) {
            super.remove(id);
            this.broadcastInvoke(pv.getReference());
        }

        return pv;
    }

    /**
     * Removes every record matching the reference and name, and broadcasts even when nothing
     * matched.
     */
    public void removeByName(String key, String name) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("reference").equal(key);
        query.field("name").equal(name);
        super.remove((QueryImpl)query);

        this.broadcastInvoke(key);
    }

    /**
     * Copies value, order, brief and cached onto the stored item and notifies. A missing item is
     * inserted instead, notified and returned with its new uuid.
     */
    public PairValueModel update(PairValueModel model) throws WebOSBOException {
        PairValueModel existing = loadByName(model.getReference(), model.getName());

        if (existing != null) {
            existing.setValue(model.getValue());
            existing.setOrder(model.getOrder());
            existing.setBrief(model.getBrief());
            existing.setCached(model.isCached());

            super.update(existing.getUuid(), existing);

            this.broadcastInvoke(existing.getReference());

        } else {
            // super.add is called rather than this.add, so the existence check just done is not
            // repeated.
            model.setUuid(super.add(model));
            this.broadcastInvoke(model.getReference());
            return model;
        }

        return existing;
    }

    /**
     * key is matched against the reference field.
     */
    public PairValueModel loadByName(String key, String name) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("reference").equal(key);
        query.field("name").equal(name);
        return super.load((QueryImpl)query);
    }

    public void homeDefaultEmpty() {
    	this.homeDefaultEmpty("system-default-reference", "");
	}

	public void homeDefaultEmpty(String prefix, String configName) {
		this.homeDefaultEmpty(prefix, configName, "page/index");
	}

	/**
	 * Builds the name the same way as homeDefault: with no configName it is defaultValue. A
	 * configName that is not a local context gets "/" plus defaultValue appended, and a local one
	 * is used alone. Example: a non-local "shop" with "page/index" gives "shop/page/index". An
	 * empty prefix becomes "system-default-reference".
	 */
	public void homeDefaultEmpty(String prefix, String configName, String defaultValue) {
		String ugc = null;
		if (!StringUtils.hasLength(configName)) {
			ugc = defaultValue;
		} else {
			if (!WebContext.INSTANCE.cache().localContext(configName)) {
				ugc = configName + "/" + defaultValue;
			} else {
				ugc = configName;
			}
		}

		if (!StringUtils.hasLength(prefix)) {
			prefix = "system-default-reference";
		}

		this.removeByName(prefix, ugc);
	}
    
    public PairValueModel homeDefault() {
    	return this.homeDefault("system-default-reference", "");
    }
    
    public PairValueModel homeDefault(String prefix, String configName) {
    	return this.homeDefault(prefix, configName, "page/index");
    }
    
    /**
     * Uses the same naming rule as homeDefaultEmpty and returns the stored pair, or null.
     */
    public PairValueModel homeDefault(String prefix, String configName, String defaultValue) {
    	String ugc = null;
    	if (!StringUtils.hasLength(configName)) {
    		ugc = defaultValue;
    	} else {
    		if (!WebContext.INSTANCE.cache().localContext(configName)) {
    			ugc = configName + "/" + defaultValue;
    		} else {
    			ugc = configName;
    		}
    	}
    	
    	if (!StringUtils.hasLength(prefix)) {
    		prefix = "system-default-reference";
    	}
    	
    	return this.loadByName(prefix, ugc);
    }
    
    public PairValueModel setHomeDefault(String prefix, String configName, String value) {
    	return this.setHomeDefault(prefix, configName, "page/index", value);
    }
    
    /**
     * Uses the same naming rule. It writes only when value is non-empty; otherwise the loaded
     * item, or a new unsaved one, is returned unchanged.
     */
    public PairValueModel setHomeDefault(String prefix, String configName, String defaultValue, String value) {
    	String ugc = null;
    	if (!StringUtils.hasLength(configName)) {
    		ugc = defaultValue;
    	} else {
    		if (!WebContext.INSTANCE.cache().localContext(configName)) {
    			ugc = configName + "/" + defaultValue;
    		} else {
    			ugc = configName;
    		}
    	}
    	
    	if (!StringUtils.hasLength(prefix)) {
    		prefix = "system-default-reference";
    	}
    	
    	PairValueModel item = this.loadByName(prefix, ugc);
    	if (item == null) {
			item = new PairValueModel();
			item.setReference(prefix);
			item.setName(ugc);
		}
    	
		if (StringUtils.hasLength(value)) {
			item.setValue(value);

			// A record that already has a uuid goes through update, and a new one goes through
			// add.
			if (StringUtils.hasLength(item.getUuid())) {
				this.update(item);
			} else {
				this.add(item);
			}
		}
		
		return item;
		
    }
    
	/**
	 * Hook that receives the reference changed by update or a removal; empty here.
	 */
	protected void broadcastInvoke(String reference) {
	}

    @Override
	public void init() {
		// These indexes serve the lookups by name and reference, listing by reference, and sorting
		// by order.
		super.ensureIndex("name,reference");
		super.ensureIndex("reference");
		super.ensureIndex("reference,order");
		super.ensureIndex("order");
	}

	@Override
	protected Class<PairValueModel> getClassConvetor() {
		return PairValueModel.class;
	}

}
