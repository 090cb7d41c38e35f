/*
 * Stores and looks up firm records in the "icloudplatform-firm-information" collection through the
 * MagicContentBO base, finding them by organ id, URI prefix, contact username, parent, group type
 * or keyword. add and update(FirmInformation) save a record, drop its prefix from this node's
 * OrganizationManager cache and broadcast an OrganizationMessage, which other nodes handle in
 * broadcast() by dropping the same prefix. replaceOrganId, removeByOrganId and durtyClean notify
 * other services through DependencyServiceManager. The class also edits a firm's policy list,
 * works out how much of its amount quotation is left, creates indexes in init, and checks a prefix
 * and secret pair in verification.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.PaymentStatus;
import com.inet.xportal.module.web.data.RestrictValue;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.cache.DependencyServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.FirmPrefixVerification;
import com.inet.xportal.web.message.OrganizationMessage;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("FirmInformationBO")
public class FirmInformationBO extends MagicContentBO<FirmInformation> implements BeanInitiateInvoke, FirmPrefixVerification, BroadcastInvoke {

    private static final Logger logger = LoggerFactory.getLogger(FirmInformationBO.class);

    /**
     * Report file names; five of them are values in the two maps filled in the static block.
     */
    public static final String FIRM_ACCOUNT_REPORT = "firm-account-report.xls";
    public static final String FIRM_OWNPAYMENT_REPORT = "firm-ownpayment-report.xls";
    public static final String FIRM_OWNDEBT_REPORT = "firm-owndebit-report.xls";
    public static final String FIRM_USAGE_REPORT = "firm-usage-report.xls";
    public static final String SUBFIRM_ACCOUNT_REPORT = "subfirm-account-report.xls";
    public static final String SUBFIRM_DEBIT_REPORT = "subfirm-debit-report.xls";
    public static final String SUBFIRM_PAYMENT_REPORT = "subfirm-payment-report.xls";
    public static final String SUBFIRM_OWNPAYMENT_REPORT = "subfirm-ownpayment-report.xls";
    public static final String SUBFIRM_OWNDEBIT_REPORT = "subfirm-owndebit-report.xls";
    public static final String SUBFIRM_USAGE_REPORT = "subfirm-usage-report.xls";
    /**
     * Maps a report service name to the sub-firm report file it produces; adminrpts below maps to
     * firm-level files.
     */
    public static final Map<String, String> reports = new HashMap();
    public static final Map<String, String> adminrpts;
    /**
     * Field name to element class for nested values, handed to the base class through
     * childrenConvertMap.
     */
    private static final Map<String, Class<?>> children;

    static {

        // The same key can map to different files in the two maps: "FirmProfileReportService"
        // gives subfirm-account-report.xls here and firm-account-report.xls in adminrpts.
        reports.put("FirmProfileReportService", SUBFIRM_ACCOUNT_REPORT);
        reports.put("FirmBillingDebitReport", SUBFIRM_DEBIT_REPORT);
        reports.put("FirmBillingPaymentReport", SUBFIRM_PAYMENT_REPORT);
        reports.put("FirmOwnPaymentReportService", SUBFIRM_OWNPAYMENT_REPORT);
        reports.put("FirmOwnDebitReportService", SUBFIRM_OWNDEBIT_REPORT);

        adminrpts = new HashMap();

        adminrpts.put("FirmProfileReportService", FIRM_ACCOUNT_REPORT);
        adminrpts.put("MasterOwnPaymentReportService", FIRM_OWNPAYMENT_REPORT);
        adminrpts.put("MasterOwnDebitReportService", FIRM_OWNDEBT_REPORT);

        children = new HashMap();
        children.put("policies", RestrictValue.class);
        children.put("attributes", PairValueGroup.class);

    }

    /**
     * Receives the content BF of the "CloudMngm" context by injection and binds the base class to
     * the firm collection.
     */
    @Inject
    protected FirmInformationBO(@ContentContext(context = "CloudMngm") MagicContentBF mbf) {
        super(mbf, "icloudplatform-firm-information");
    }

    /**
     * Adding is idempotent by organ id: if a record with that id already exists, its uuid is
     * returned and nothing is stored or broadcast. Otherwise the new record's prefix is evicted
     * locally and on every node that receives the cluster message.
     */
    @Override
    public String add(FirmInformation instance) throws WebOSBOException {
        FirmInformation model = loadByOrganId(instance.getOrganId());
        if (model != null) {
            return model.getUuid();
        }
        String id = super.add(instance);
        OrganizationManager.INSTANCE.organization().removeItem(instance.getUriPrefix());
        OrganizationMessage msg = new OrganizationMessage();
        msg.setPrefix(instance.getUriPrefix());
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(FirmInformationBO.class, msg));
        return id;
    }

    /**
     * Matches the record id converted by BaseDBStore.getId and also requires a username field
     * equal to the given one, so a record without a contact never matches.
     */
    public FirmInformation loadByContact(String uuid, String username) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid)).field("username").exists().field("username").equal(username);
        return load((QueryImpl<JSONDB>) query);
    }

    /**
     * True when at least one record of this organ id has the given contact username.
     */
    public boolean foundByContact(String organId, String username) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId).field("username").exists().field("username").equal(username);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * Returns only organId, orgName and industry of firms whose joined service data names the app.
     * A negative skip and a limit of zero or less leave paging off. The list is empty when the
     * lookup yields no result.
     */
    public List<JSONObject> queryByApp(String appname, String orgName, int skip, int limit) {
        Query<JSONDB> query = new QueryImpl();
        query.field("ref.serviceOptions.appname").equal(appname).retrievedFields(true, new String[]{"organId", "orgName", "industry"});
        if (StringUtils.hasLength(orgName)) {
            query.field("orgName").like(orgName);
        }

        if (skip >= 0) {
            query.offset(skip);
        }

        if (limit > 0) {
            query.limit(limit);
        }

        // Joins "cloudms-datacenter-firmservice" on organId into "ref", the path that the appname
        // filter above reads.
        SearchResult<JSONDB> result = rawLookups((QueryImpl<JSONDB>) query, new String[][]{
            {"cloudms-datacenter-firmservice", "organId", "organId", "ref"}
        });

        List<JSONObject> organs = new ArrayList();
        if (result != null) {
            for (JSONDB object : result.getItems()) {
                JSONObject model = new JSONObject();
                model.put("organId", object.getString("organId"));
                model.put("orgName", object.getString("orgName"));
                model.put("industry", object.getString("industry"));
                organs.add(model);
            }
        }
        return organs;
    }

    public FirmInformation loadByPrefix(String prefix, String username) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("uriPrefix").equal(prefix).field("username").exists().field("username").equal(username);
        return load((QueryImpl<JSONDB>) query);
    }

    /**
     * Matches on the prefix alone; accountDomain relies on this overload.
     */
    public FirmInformation loadByPrefix(String prefix) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("uriPrefix").equal(prefix);
        return load((QueryImpl<JSONDB>) query);
    }

    /**
     * Finds the prefix only among the given organ ids, so a firm outside the list is not returned.
     */
    public FirmInformation loadByPrefix(String prefix, List<String> organIds) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("uriPrefix").equal(prefix).field("organId").in(organIds);
        return load((QueryImpl<JSONDB>) query);
    }

    /**
     * Calls the base query directly, so unlike query(Query) the results are not sorted by orgName
     * and no fields are left out.
     */
    public SearchDTO<FirmInformation> query(List<String> organs) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").in(organs);
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * Filters on "ref.code" from the joined "cloudms-campaign-client" data. The raw search result
     * is returned as is, so a caller must handle whatever rawLookups gives back.
     */
    public SearchResult<JSONDB> campaignByCode(String ref, int skip, int limit) {
        Query<JSONDB> query = new QueryImpl();
        query.field("ref.code").equal(ref);
        if (skip >= 0) {
            query.offset(skip);
        }

        if (limit > 0) {
            query.limit(limit);
        }
        SearchResult<JSONDB> result = rawLookups((QueryImpl<JSONDB>) query, new String[][]{
            {"cloudms-campaign-client", "organId", "organId", "ref"}
        });

        return result;
    }

    /**
     * Does nothing when no record has this uuid. An incoming id that differs only in case, e.g.
     * stored "ACME" and incoming "acme", is set back to "ACME". A new, unused id is first written
     * into the stored record and into its sub-firms by replaceOrganId.
     */
    @Override
    public void update(String uuid, FirmInformation instance) throws WebOSBOException {
        FirmInformation existing = load(uuid);
        if (existing != null) {
            if (!existing.getOrganId().equals(instance.getOrganId())) {
                // A new id that replaceOrganId would not apply keeps the stored id.
                if (existing.getOrganId().equalsIgnoreCase(instance.getOrganId()) || existsOrganId(instance.getOrganId())) {
                    instance.setOrganId(existing.getOrganId());
                } else {
                    replaceOrganId(existing.getOrganId(), instance.getOrganId());
                }
            }
            // The record is saved under the instance's own uuid through update(FirmInformation),
            // so the cache eviction and broadcast take place.
            update(instance);
        }

    }

    /**
     * A null instance is ignored. The prefix is evicted here and on other nodes, so later lookups
     * by prefix read the saved data.
     */
    public void update(FirmInformation instance) throws WebOSBOException {
        if (instance != null) {
            super.update(instance.getUuid(), instance);
            OrganizationManager.INSTANCE.organization().removeItem(instance.getUriPrefix());
            OrganizationMessage msg = new OrganizationMessage();
            msg.setPrefix(instance.getUriPrefix());
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(FirmInformationBO.class, msg));
        }
    }

    /**
     * Sets the secret on the records that match the organ id; verification later compares this
     * value.
     */
    public void updateOrganization(String organId, String secret) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId);
        Update<JSONDB> ups = new UpdateImpl().set("secret", secret);
        super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
    }

    /**
     * Adds bytes to the stored usage; a negative value lowers it.
     */
    public void incQuotation(String organId, long bytes) throws WebOSBOException {
        updateQuotation(organId, bytes, false);
    }

    /**
     * direct chooses between overwrite and increment. With 100 used and bytes 50, direct gives 50
     * and non-direct gives 150.
     */
    public void updateQuotation(String organId, long bytes, boolean direct) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId);
        Update<JSONDB> ups = new UpdateImpl();
        if (direct) {
            ups.set("byteDataUsed", bytes);
        } else {
            ups.inc("byteDataUsed", bytes);
        }
        super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
    }

    /**
     * Ids equal apart from case are not replaced, and neither is a new id that another record
     * already uses; both return without a notice. Otherwise the firm's organId and its children's
     * parentID are rewritten, then "firmReplaceOrganId" dependents get old and new id. No cache
     * eviction or broadcast happens here.
     */
    public void replaceOrganId(String oldId, String newId) throws WebOSBOException {
        if (!oldId.equalsIgnoreCase(newId)) {
            if (existsOrganId(newId)) {
                return;
            }
            Query<JSONDB> query = new QueryImpl().field("organId").equal(oldId);
            Update<JSONDB> ups = new UpdateImpl().set("organId", newId);
            super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
            query = new QueryImpl().field("parentID").equal(oldId);
            ups = new UpdateImpl().set("parentID", newId);
            super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
            DependencyServiceManager.INSTANCE.dependency("firmReplaceOrganId", new Object[] {oldId, newId});
        }
    }

    /**
     * An unknown organ id ends the call with no dependency notice. Accounts are removed by the
     * firm's prefix only when that prefix is non-empty; the dependency notice follows in all other
     * cases.
     */
    public void removeByOrganId(String organId) throws WebOSBOException {
        FirmInformation model = loadByOrganId(organId);
        if (model == null) {
            return;
        }

        super.remove(model.getUuid());

        if (StringUtils.hasLength(model.getUriPrefix())) {
            AccountBO bo = WebContext.INSTANCE.cache().getBean(AccountBO.class);
            bo.removeByFirm(model.getUriPrefix());
        }

        DependencyServiceManager.INSTANCE.dependency("firmRemoveOrganId", new Object[] {organId});
    }

    /**
     * Takes outside organization data for an existing firm; unknown organ ids are ignored. The
     * organ id and stored username are reapplied after copy, and orgName, industry and website are
     * set from the instance whatever copy does. It saves through the base update, so no cache
     * eviction or broadcast takes place.
     */
    @ActionDependAnnotation(type = "lotusOrganSynch")
    public void organSynch(String organId, FirmInformation instance) throws WebOSBOException {
        FirmInformation model = loadByOrganId(organId);
        if (model == null) {
            return;
        }
        //Organ info do not overriding the default pre data (uuid, organid, username)
        String username = model.getUsername();
        model.copy(instance);
        model.setOrganId(organId);
        model.setUsername(username);

        //Firm informatio overrides the Organ information
        model.setOrgName(instance.getOrgName());
        model.setIndustry(instance.getIndustry());
        model.setWebsite(instance.getWebsite());

        super.update(model.getUuid(), model);
    }

    /**
     * Sets paymentMethodID to an empty string on every record that points to the given request, so
     * no firm keeps referring to it.
     */
    public void clearPaymentID(String requestUUID) {
        Query<JSONDB> query = new QueryImpl().field("paymentMethodID").equal(requestUUID);
        Update<JSONDB> ups = new UpdateImpl().set("paymentMethodID", "");
        super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
    }

    /**
     * Throws nothing; other methods here check its result for null before use.
     */
    public FirmInformation loadByOrganId(String organId) {

        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Both organ id and secret must match, which makes this the lookup behind verification.
     */
    public FirmInformation loadByOrganId(String organId, String secret) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId).field("secret").equal(secret);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Sorts by orgName and, since the flag is false, leaves out the listed key, secret, profile
     * and policy fields. The caller's query object is changed in place. The keyword and contact
     * searches below end here.
     */
    public SearchDTO<FirmInformation> query(Query<JSONDB> query) throws WebOSBOException {
        query.order("orgName").retrievedFields(false, new String[]{"mercuryAPIKey", "mercurySecret", "profiles", "policies", "secret", "smsAccountID", "smsProviderID"});
        return super.query((QueryImpl<JSONDB>) query);
    }

    /**
     * emailEnabled works as three states: 0 puts no filter on it, a positive value asks for true
     * and a negative one for false, so -1 finds firms with emailEnabled false.
     */
    public SearchDTO<FirmInformation> query(String keyword, int emailEnabled, List<String> groupTypes, int offset, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("groupType").in(groupTypes);
        FirmServiceUtil.keywordBuilder(query, keyword);
        if (emailEnabled != 0) {
            query.field("emailEnabled").equal(emailEnabled > 0);
        }

        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * A null parentId adds no parent filter, so the search then covers every firm.
     */
    public SearchDTO<FirmInformation> queryByParent(String parentId, String keyword, int emailEnabled, int offset, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        if (parentId != null) {
            query.field("parentID").equal(parentId);
        }
        FirmServiceUtil.keywordBuilder(query, keyword);
        if (emailEnabled != 0) {
            query.field("emailEnabled").equal(emailEnabled > 0);
        }

        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * permission is matched with like on username, not compared for equality, and is ignored when
     * empty.
     */
    @SuppressWarnings("unchecked")
    public SearchDTO<FirmInformation> query(String keyword, String permission, int offset, int limit) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        if (StringUtils.hasLength(permission)) {
            query.field("username").like(permission);
        }

        FirmServiceUtil.keywordBuilder(query, keyword);

        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return query(query);
    }

    /**
     * Exact username match with no paging; sorting and field hiding come from query(Query).
     */
    public SearchDTO<FirmInformation> queryByContact(String username) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        query.field("username").equal(username);
        return query(query);
    }

    /**
     * Find all or the allowed firm with pre-define ID
     */
    public Map<String, FirmInformation> firmBuilder(Collection<String> organIds) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("organId").in(organIds);
        Map<String, FirmInformation> models = new HashMap();
        SearchDTO<FirmInformation> data = query(query);

        // If two records share an organ id, the one read last stays in the map. No match gives an
        // empty map.
        if (data != null && data.getTotal() > 0) {
            for (FirmInformation model : data.getItems()) {
                models.put(model.getOrganId(), model);
            }
        }

        return models;
    }

    /**
     * True when this contact has a firm at the given prefix.
     */
    public boolean prefixByContact(String username, String prefix) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        query.field("username").equal(username).field("uriPrefix").equal(prefix);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * Returns each prefix once, even when several of the given firms share it.
     */
    public List<String> firmPrefix(List<String> organIds) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        query.field("organId").in(organIds);
        return distinct("uriPrefix", (QueryImpl<JSONDB>) query);
    }

    /**
     * Builds name, organ id and uuid entries for the given ids; only organId and orgName are asked
     * for in the projection.
     */
    public List<PairValueDTO> firmCode(List<String> organIds) throws WebOSBOException {
        List<PairValueDTO> results = new ArrayList();
        Query<JSONDB> query = new QueryImpl();
        query.field("organId").in(organIds).retrievedFields(true, new String[]{"organId", "orgName"});
        SearchDTO<FirmInformation> data = super.query((QueryImpl<JSONDB>) query);
        if (data != null && data.getTotal() > 0) {
            for (FirmInformation model : data.getItems()) {
                PairValueDTO item = new PairValueDTO();
                item.setName(model.getOrgName());
                item.setValue(model.getOrganId());
                item.setUuid(model.getUuid());
                results.add(item);
            }
        }

        // "CLOUD-MNGM" is not stored as a firm, so its entry is added by hand; so is the hosting
        // organ id's where no firm record of it was found above. The hosting entry is only checked
        // when "CLOUD-MNGM" is absent.
        if (organIds.contains("CLOUD-MNGM")) {
            PairValueDTO item = new PairValueDTO();
            item.setName("CLOUD-MNGM");
            item.setValue("CLOUD-MNGM");
            item.setUuid("CLOUD-MNGM");
            results.add(item);
        } else {
            // The hosting entry takes its name and uuid from the site of the current context and
            // its value from the configured management organ id.
            String hostingId = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmOrganId();
            if (organIds.contains(hostingId) && !existsOrganId(hostingId)) {
                SiteDataModel model = WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
                PairValueDTO item = new PairValueDTO();
                item.setName(model.getName());
                item.setValue(hostingId);
                item.setUuid(model.getUuid());
                results.add(item);
            }
        }

        return results;
    }

    /**
     * True when the prefix belongs to one of the given organ ids.
     */
    public boolean firmPrefix(List<String> organIds, String prefix) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl();
        query.field("organId").in(organIds).field("uriPrefix").equal(prefix);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * Counts records instead of loading one; used by update and replaceOrganId to reject an organ
     * id already taken.
     */
    public boolean existsOrganId(String organId) {
        Query<JSONDB> query = new QueryImpl();
        query.field("organId").equal(organId);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    public boolean existsPrefix(String prefix) {
        Query<JSONDB> query = new QueryImpl();
        query.field("uriPrefix").equal(prefix);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * An unknown prefix gives an empty string, not null.
     */
    public String accountDomain(String prefix) {
        FirmInformation firm = loadByPrefix(prefix);
        if (firm != null) {
            return FirmServiceUtil.getAccountDomain(firm);
        }
        return "";
    }

    /**
     * True when any firm record lists this profile name.
     */
    public boolean existsProfile(String name) {
        Query<JSONDB> query = new QueryImpl();
        query.field("profiles").equal(name);
        return count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * When the firm is missing, FirmServiceUtil.getPolicy receives a null list.
     */
    public RestrictValue policy(String organId, String name) throws WebOSBOException {
        return FirmServiceUtil.getPolicy(name, policies(organId));
    }

    /**
     * Returns null when no firm has this organ id.
     */
    public List<RestrictValue> policies(String organId) throws WebOSBOException {
        FirmInformation model = loadByOrganId(organId);
        return model != null ? model.getPolicies() : null;
    }

    /**
     * Finds an existing entry through RestrictValue equality and replaces it, or else appends. The
     * firm must have a non-null policy list. It saves through the base update, so no cache
     * eviction or broadcast takes place.
     */
    public void policyUpdate(String organId, RestrictValue value) throws WebOSBOException {
        FirmInformation model = loadByOrganId(organId);
        if (model != null) {
            int index = model.getPolicies().indexOf(value);
            if (index >= 0) {
                model.getPolicies().set(index, value);
            } else {
                model.getPolicies().add(value);
            }

            super.update(model.getUuid(), model);
        }
    }

    /**
     * Removes the first equal entry and saves the record even when nothing matched.
     */
    public void policyRemove(String organId, RestrictValue value) throws WebOSBOException {
        FirmInformation model = loadByOrganId(organId);
        if (model != null) {
            model.getPolicies().remove(value);
            super.update(model.getUuid(), model);
        }
    }

    /**
     * Uses the same RestrictValue equality as policyUpdate; a missing firm gives false.
     */
    public boolean existsPolicy(String organId, RestrictValue value) {
        FirmInformation model = loadByOrganId(organId);
        if (model != null) {
            return model.getPolicies().indexOf(value) >= 0;
        }
        return false;
    }

    /**
     * A missing firm gives 0, the same value that amountAvailable(FirmInformation) returns for an
     * unlimited quotation.
     */
    public float amountAvailable(String organId) {
        FirmInformation firm = loadByOrganId(organId);
        return amountAvailable(firm);
    }

    /**
     * A quotation of zero or less is returned as is. With a positive quotation, a negative
     * deduction means the spent amount has to be worked out again from payment transactions and
     * saved. Example: quotation 100, deduction -1, recomputed spent 30 gives 70, and 30 is stored.
     */
    public float amountAvailable(FirmInformation firm) {
        if (firm != null) {
            //Limit are set 0 mean Unlimited quotation;
            if (firm.getAmountQuotation() > 0) {
                logger.debug("Spent amount calculating...");
                if (firm.getAmountDeduction() < 0) {
                    //Reupdate the Spent amount
                    PaymentTransactionBO bo = (PaymentTransactionBO) WebContext.INSTANCE.cache().getBean(PaymentTransactionBO.class);
                    float spent = bo.deduction(firm.getOrganId());
                    firm.setAmountDeduction(spent);
                    updateDeduction(firm.getOrganId(), spent);
                }
                logger.debug("Amount spent of firm {} is {}", firm.getOrganId(), firm.getAmountDeduction());
                return firm.getAmountQuotation() - firm.getAmountDeduction();
            }

            return firm.getAmountQuotation();
        }

        return 0;
    }

    /**
     * Overwrites the stored spent amount, replacing the negative marker that amountAvailable looks
     * for.
     */
    public void updateDeduction(String organId, float amount) {
        Query<JSONDB> query = new QueryImpl().field("organId").equal(organId);
        Update<JSONDB> ups = new UpdateImpl().set("amountDeduction", amount);
        super.update((UpdateImpl<JSONDB>) ups, (QueryImpl<JSONDB>) query);
    }

    //Clean all pending Firm status after > 1hours (one hour)
    public void durtyClean() throws WebOSBOException {
        // The cutoff is the current time minus one hour; at 12:00, a record with status NOTHING
        // and activedDate 10:30 is removed.
        Calendar inter = Calendar.getInstance();
        //Last 1 hours
        inter.add(Calendar.HOUR_OF_DAY, -1);

        // activedDate is compared as epoch milliseconds against the cutoff.
        Query<JSONDB> query = new QueryImpl().field("status").equal(PaymentStatus.NOTHING.name()).field("activedDate").lessThanOrEq(inter.getTimeInMillis());
        // Organ ids are collected before the removal, because afterwards no record is left to read
        // them from.
        List<String> dirties = super.distinct("organId", (QueryImpl<JSONDB>) query);
        if (!CollectionUtils.isEmpty(dirties)) {
            //Remove durty Firm status
            super.remove((QueryImpl<JSONDB>) query);
            // Each removed organ id gets the same "firmRemoveOrganId" notice as removeByOrganId.
            for (String organId : dirties) {
                DependencyServiceManager.INSTANCE.dependency("firmRemoveOrganId", new Object[] {organId});
            }
        }
    }

    /**
     * Creates the indexes for the queries above: "parentID" for queryByParent, "groupType" for the
     * group search, "paymentMethodID" for clearPaymentID and "activedDate,status" for durtyClean;
     * strings with commas list several fields.
     */
    @Override
    public void init() {
        ensureIndex("organId");
        ensureIndex("organId,username");
        ensureIndex("organId,secret");
        ensureIndex("organId,policies");
        ensureIndex("organId,uriPrefix");
        //When retrieving profies, policies
        ensureIndex("profiles");
        //When do the sorting
        ensureIndex("orgName");
        ensureIndex("uriPrefix");
        ensureIndex("uriPrefix,subdomain");
        //Contacts
        ensureIndex("username");
        ensureIndex("username,uriPrefix");
        ensureIndex("username,orgName");
        //Email confirmation
        ensureIndex("emailEnabled");
        ensureIndex("organId,emailEnabled");

        //Child, SubFIRM
        ensureIndex("parentID");
        ensureIndex("parentID,orgName,organId");

        //Group Type:
        ensureIndex("groupType");
        ensureIndex("groupType,orgName,organId");

        //Quotation Payment
        ensureIndex("paymentMethodID");
        //Quotation Dirty
        ensureIndex("activedDate,status");
    }

    /**
     * Receiving side of the cluster messages sent by add and update: it drops the prefix from this
     * node's organization cache. Other message types and empty prefixes are ignored.
     */
    @Override
    public void broadcast(Object message) {
        if (message != null && message instanceof OrganizationMessage) {
            OrganizationMessage organ = (OrganizationMessage) message;
            if (StringUtils.hasLength(organ.getPrefix())) {
                OrganizationManager.INSTANCE.organization().removeItem(organ.getPrefix());
            }
        }
    }

    /**
     * Entity class the base uses to turn stored documents into FirmInformation.
     */
    @Override
    protected Class<FirmInformation> getClassConvetor() {
        return FirmInformation.class;
    }

    /**
     * Hands over the static children map, so each conversion shares one map.
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    /**
     * The prefix is resolved to an organ id through the OrganizationManager cache, not the
     * database. An empty organ id or secret gives false at once; otherwise a record must match
     * both the organ id and the secret.
     */
    @Override
    public boolean verification(String prefix, String secret) {
        String organId = OrganizationManager.INSTANCE.getOrganId(prefix);
        if (!StringUtils.hasLength(organId) || !StringUtils.hasLength(secret)) {
            return false;
        }
        return loadByOrganId(organId, secret) != null;
    }
}
