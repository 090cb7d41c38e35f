/*
 * Stores calendar locations scoped by firm share in "calendar-location". The admin services create
 * records through add and find them for update or delete with loadByFirmShare. query searches a
 * firm's locations, optionally filtered by a word matched against name or address, and init
 * indexes those fields.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CalLocationBO")
public class CalLocationBO extends MagicContentBO<CalLocation> implements BeanInitiateInvoke {

    @Inject
    public CalLocationBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calendar-location");
    }

    @Override
    public String add(CalLocation t) throws WebOSBOException {
        // firmshare, name and address are passed to the base add along with the model.
        return super.add(t, "firmshare", "name", "address");
    }

    public CalLocation loadByFirmShare(String uuid, String firmshare) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("firmshare").equal(firmshare);
        // Both conditions must match, so a uuid stored under a different firmshare yields no
        // record.
        query = query.field("_id").equal(BaseDBStore.getId(uuid));
        return super.load((QueryImpl) query);
    }

    public SearchDTO<CalLocation> query(String firmshare, String word) throws WebOSBOException {
        // Only the name and address fields are requested for the results.
        Query query = new QueryImpl().retrievedFields(true, "name", "address");
        // An empty or null firmshare adds no firm filter, so the search covers locations of every
        // firm.
        if (StringUtils.hasLength(firmshare)) {
            query.field("firmshare").equal(firmshare);
        }
        if (StringUtils.hasLength(word)) {
            Criteria c1 = query.criteria("name").like(word);
            Criteria c2 = query.criteria("address").like(word);
            // The name-or-address group is ANDed with the firm condition; with firmshare "f1" and
            // word "hall", only f1 locations whose name or address is like "hall" are returned.
            query.and(query.or(c1, c2));
        }
        return super.query((QueryImpl) query);
    }

    @Override
    protected Class<CalLocation> getClassConvetor() {
        return CalLocation.class;
    }

    @Override
    public void init() {
        ensureIndex("firmshare");
        ensureIndex("firmshare,name,address");
    }
}
