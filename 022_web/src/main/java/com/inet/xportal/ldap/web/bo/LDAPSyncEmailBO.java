/*
 * Keeps one record per LDAP-synchronized email address in the "ldap-sync-email" collection, with
 * the same mark, upsert and sweep cycle as the account store: synchMarked, synchEmail keyed on
 * email, then expiredRemove. It also counts addresses and aliases per domain with grouped queries.
 * It searches by domain and keyword either as raw records (searchEmail) or as AddressBook rows
 * joined against "ldap-sync-account", which mark whether each address has an account (search).
 */
package com.inet.xportal.ldap.web.bo;

import com.inet.xportal.common.profile.AddressBook;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.ldap.web.model.LDAPSyncEmail;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.Document;

/**
 * Sync action from xportal service LDAP: synchronize email information
 */
@Named(value = "LDAPSyncEmailBO")
public class LDAPSyncEmailBO extends MagicContentBO<LDAPSyncEmail> implements BeanInitiateInvoke {

    @Inject
    protected LDAPSyncEmailBO(@ContentContext(context = "CloudMngm") MagicContentBF bizFactory) {
        super(bizFactory, "ldap-sync-email");
    }

    /**
     * Count emails per domain
     */
    public Map<String, Integer> countEmail() throws WebOSBOException {
        // A grouped COUNT query returns one row per domain whose "_id" is a document holding the
        // domain and whose "count" holds the number; rows for two domains give a map of two
        // entries, and a null result gives an empty map.
        Query<JSONDB> query = new QueryImpl<JSONDB>().group(GroupOperator.COUNT, "domain");
        Map<String, Integer> items = new HashMap<String, Integer>();
        SearchResult<JSONDB> rs = rawQuery((QueryImpl<JSONDB>) query);
        if (rs != null) {
            for (JSONDB jsonDB : rs.getItems()) {
                Document doc = (Document) jsonDB.get("_id");
                items.put(doc.getString("domain"), jsonDB.getInteger("count"));
            }
        }
        return items;
    }

    /**
     * Count alias emails per domain
     */
    public Map<String, Integer> countAlias() throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().group(GroupOperator.COUNT, "domain");
        // Same grouping as countEmail, restricted to records whose alias field equals true.
        query.field("alias").equal(true);
        Map<String, Integer> items = new HashMap<String, Integer>();
        SearchResult<JSONDB> rs = super.rawQuery((QueryImpl<JSONDB>) query);
        if (rs != null) {
            for (JSONDB jsonDB : rs.getItems()) {
                Document doc = (Document) jsonDB.get("_id");
                items.put(doc.getString("domain"), jsonDB.getInteger("count"));
            }
        }
        return items;
    }

    public BaseSearchDTO<AddressBook> search(String domain, String keyword, int offset, int limit) {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        // Both filters are optional; with an empty domain and keyword every record is a candidate,
        // and the keyword may match either email or fullname.
        if (StringUtils.hasLength(domain)) {
            query.field("domain").equal(domain);
        }
        if (StringUtils.hasLength(keyword)) {
            query.and(query.or(
                    (Criteria) query.criteria("email").like(keyword),
                    (Criteria) query.criteria("fullname").like(keyword)
            ));
        }

        if (limit > 0) {
            query.limit(limit);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        //join account
        String joinAccount = "ldap-sync-account";
        // The triple names the local field, the field in the joined collection and the output key,
        // so each email record gets the account rows whose username equals its email under "ref".
        String[][] objects = {{"email", "username" , "ref"}};
        SearchResult<JSONDB> rs = super.rawLookups((QueryImpl<JSONDB>) query, joinAccount, objects);
        List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        int size = 0;
        // size stays 0 when there is no result or its total is 0, and the returned list is then
        // empty.
        if (rs != null && rs.getTotal() > 0) {
            size = rs.getTotal();
            for (JSONDB element : rs.getItems()) {
                AddressBook item = new AddressBook();
                item.setUsername(element.getString("email"));
                item.setContactAddress(item.getUsername());
                item.setFullname(element.getString("fullname"));
                // Each row starts as "Alias" and keeps it unless the join found an account; a ref
                // whose string form is five characters or fewer, such as an empty list's "[]",
                // counts as none. When an account is found, refUUID becomes empty and, if ref is a
                // single document, the fullname is taken from it.
                item.setRefUUID("Alias");
                if (element.containsKey("ref")) {
                    Object ref = element.get("ref");
                    if (ref != null && ref.toString().length() > 5) {
                        item.setRefUUID("");
                        if (ref instanceof Document) {
                            item.setFullname(((Document) ref).getString("fullname"));
                        }
                    }
                }
                addressBooks.add(item);
            }
        }
        return new BaseSearchDTO<AddressBook>(addressBooks, size, "");
    }

    public SearchDTO<LDAPSyncEmail> searchEmail(String domain, String email, int offset, int limit, String orderby) {
        Query<JSONDB> query = new QueryImpl<JSONDB>();
        if (StringUtils.hasLength(domain)) {
            query.field("domain").equal(domain);
        }
        if (StringUtils.hasLength(email)) {
            query.and(query.or(
                    (Criteria) query.criteria("email").like(email),
                    (Criteria) query.criteria("fullname").like(email)
            ));
        }

        // orderby is passed through as given; an empty value leaves the order unset.
        if (StringUtils.hasLength(orderby)) {
            query.order(orderby);
        }

        if (limit > 0) {
            query.limit(limit);
        }
        if (offset > 0) {
            query.offset(offset);
        }
        return query((QueryImpl<JSONDB>) query);
    }

    public void synchEmail (LDAPSyncEmail email) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("email").equal(email.getEmail());
        // Cleared before saving so this address survives the next expiredRemove; the lookup that
        // decides between update and add uses the email alone.
        email.setExpired(false);
        LDAPSyncEmail oEmail = load((QueryImpl<JSONDB>) query);
        if (oEmail != null) {
            super.update(oEmail.getUuid(), email);
        } else {
            super.add(email);
        }
    }

    public void synchMarked(boolean expired) {
        UpdateImpl<JSONDB> u = new UpdateImpl<JSONDB>();
        update((UpdateImpl<JSONDB>) u.set("expired", expired), new QueryImpl<JSONDB>());
    }

    public void expiredRemove() {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("expired").equal(true);
        remove((QueryImpl<JSONDB>) query);
    }

    public void removeByEmail(String email) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("email").equal(email);
        remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Drops every synchronized address of the given domain regardless of its expired flag.
     */
    public void removeByDomain(String domain) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("domain").equal(domain);
        remove((QueryImpl<JSONDB>) query);
    }

    public void init() {
        ensureIndex("expired");
        ensureIndex("email");
        ensureIndex("domain");
        ensureIndex("fullname");
        ensureIndex("department");

        // The compound indexes cover the combinations of domain, email and fullname that search
        // and searchEmail filter on together.
        ensureIndex("email,domain");
        ensureIndex("email,fullname,domain");
        ensureIndex("email,fullname");
    }

    @Override
    protected Class<LDAPSyncEmail> getClassConvetor() {
        return LDAPSyncEmail.class;
    }
}
