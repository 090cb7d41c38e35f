/*
 * Stores addresses with an owner in the unified-group-address collection. Adding is deduplicated
 * by address alone: if a record with that address exists, whatever its owner, its UUID is
 * returned. Removal by owner and address loads the record first and returns it, so callers get
 * back what was deleted or null. init creates indexes for the owner and address lookups.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.GroupAddress;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("UnifiedPushGroupAddressBO")
public class GroupAddressBO extends MagicContentBO<GroupAddress> implements BeanInitiateInvoke {

    @Inject
    protected GroupAddressBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF configBF) {
        super(configBF, "unified-group-address");
    }

    @Override
    public String add(GroupAddress groupAddress) throws WebOSBOException {
        // an address is stored only once
        GroupAddress address = loadByAdress(groupAddress.getAddress());
        if (address != null) {
            return address.getUuid();
        }
        return super.add(groupAddress);
    }
    
    public SearchDTO<GroupAddress> query(String owner) throws WebOSBOException {
        // This returns every record whose owner field equals the given value.
        return query(new QueryImpl().field("owner").equal(owner));
    }
    
    public GroupAddress loadByAdress(String address) throws WebOSBOException {
        return load(new QueryImpl().field("address").equal(address));
    }
    
    public GroupAddress removeByOwner(String owner, String address) throws WebOSBOException {
        // The same query object is used for both the load and the remove, so the record that is
        // returned is one that matches the removal filter.
        QueryImpl queryImpl = new QueryImpl().field("owner").equal(owner).field("address").equal(address);
        GroupAddress groupAddress = load(queryImpl);
        if (groupAddress != null) {
            // The remove runs only when a match was loaded, so a miss returns null with no write.
            super.remove(queryImpl);
        }
        return groupAddress;
    }
    
    @Override
    protected Class<GroupAddress> getClassConvetor() {
        return GroupAddress.class;
    }

    @Override
    public void init() {
        // These indexes cover the owner lookup, the owner plus address removal, the address
        // dedupe, and an address plus members key.
        super.ensureIndex("owner");
        super.ensureIndex("owner,address");
        super.ensureIndex("address");
        super.ensureIndex("address,members");
    }

}
