/*
 * Records which usernames belong to which organization in "ldap-sync-firm", one record per orgname
 * and username pair. synchAccount inserts a pair only when it is absent. Removal works by username
 * across all organizations, by organization, or by the exact pair. accounts lists the distinct
 * usernames of an organization, emails lists those whose username has a matching record in
 * "ldap-sync-email", and countAccount counts stored pairs per organization.
 */
package com.inet.xportal.ldap.web.bo;

import com.inet.xportal.ldap.web.model.LDAPSyncFirm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

/**
 * Sync action from xportal service LDAP: synchronize accounts of organizations
 */
@Named(value = "LDAPSyncFirmBO")
public class LDAPSyncFirmBO extends MagicContentBO<LDAPSyncFirm> implements BeanInitiateInvoke {

    @Inject
    protected LDAPSyncFirmBO(@ContentContext(context = "CloudMngm") MagicContentBF bizFactory) {
        super(bizFactory, "ldap-sync-firm");
    }

    public void synchAccount(String orgname, String username) {
        //search account
        Query<JSONDB> queryAccount = new QueryImpl<JSONDB>().
                field("orgname").equal(orgname).
                field("username").equal(username);
        // A pair that is already stored ends the call, so repeated syncs add no duplicates; unlike
        // the account and email stores there is no expired flag to reset here.
        long found = count((QueryImpl<JSONDB>) queryAccount);
        if (found > 0) {
            return;
        }
        // if account does not exists; create sync account
        LDAPSyncFirm firm = new LDAPSyncFirm();
        firm.setUsername(username);
        firm.setOrgname(orgname);
        super.add(firm);
    }

    /**
     * Matches on username alone, so the account is removed from every organization; the
     * two-argument overload below removes a single membership.
     */
    public void removeByAccount(String username) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("username").equal(username);
        remove((QueryImpl<JSONDB>) query);
    }

    public void removeByFirm(String orgname) {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("orgname").equal(orgname);
        remove((QueryImpl<JSONDB>) query);
    }


    public void removeByAccount(String orgname, String username) {
        //search account
        Query<JSONDB> query = new QueryImpl<JSONDB>().
                field("orgname").equal(orgname).
                field("username").equal(username);
        remove((QueryImpl<JSONDB>) query);
    }

    public List<String> accounts(String orgname) throws WebOSBOException {
        //search account
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("orgname").equal(orgname);
        // Distinct values, so each username appears once in the list.
        return distinct("username", (QueryImpl<JSONDB>) query);
    }

    public List<String> emails(String orgname) throws WebOSBOException {
        //search account
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("orgname").equal(orgname);
        // ref.email names the field that the join below fills in, pairing each username with
        // "ldap-sync-email" rows whose email equals it.
        query.field("ref.email").exists();
        //join email
        String joinAccount = "ldap-sync-email";
        String[][] objects = {{"username", "email" , "ref"}};
        SearchResult<JSONDB> rs = super.rawLookups((QueryImpl<JSONDB>) query, joinAccount, objects);
        List<String> addressBooks = new ArrayList<String>();
        // Only usernames are kept from the joined rows, and a null result gives an empty list.
        if (rs != null) {
            for (JSONDB element : rs.getItems()) {
                addressBooks.add(element.getString("username"));
            }
        }
        return addressBooks;
    }
    /**
     * Count accounts per organization
     */
    public Map<String, Integer> countAccount() throws WebOSBOException {
        // Grouped COUNT by orgname: each row's "_id" document holds the organization and "count"
        // its number of stored pairs, so two members of one organization give an entry with value
        // 2.
        Query<JSONDB> query = new QueryImpl<JSONDB>().group(GroupOperator.COUNT, "orgname");
        Map<String, Integer> items = new HashMap<String, Integer>();
        SearchResult<JSONDB> rs = rawQuery((QueryImpl<JSONDB>) query);
        if (rs != null) {
            for (JSONDB jsonDB : rs.getItems()) {
                Document doc = (Document) jsonDB.get("_id");
                items.put(doc.getString("orgname"), jsonDB.getInteger("count"));
            }
        }
        return items;
    }

    public void init() {
        ensureIndex("orgname");
        ensureIndex("username");
        ensureIndex("orgname,username");
    }

    @Override
    protected Class<LDAPSyncFirm> getClassConvetor() {
        return LDAPSyncFirm.class;
    }


}
