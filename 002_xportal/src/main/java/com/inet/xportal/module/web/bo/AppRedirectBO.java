/*
 * Keeps application-redirect records, each tied to a cloud domain, an application name and usually
 * an organ, in the inherited content store under the name "application-redirect". register drives
 * add, which first hands the record to AppServiceBO and then uses loadByName (built on
 * uniqueQuery) to decide between updating the stored record and inserting a new one. When a master
 * record is updated, its shared settings are also pushed to the non-master records of the same
 * domain. The other methods build field-equality queries and pass them to the inherited query,
 * distinct, count, update, remove or rawLookups calls, several of them filtered by the organs or
 * applications that FirmAccountBO and FirmRoleGroupBO return. init declares indexes matching these
 * query shapes, and the static children map tells the base class to convert "exposes" entries to
 * ExposeMethod.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.datacenter.bo.ApplicationBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudMngmAppRedirectBO")
public class AppRedirectBO extends MagicContentBO<AppRedirect> implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(AppRedirectBO.class);

    /**
     * Filled once in the static initializer at the end of the class and returned as is by
     * childrenConvertMap; its only entry maps the "exposes" property to ExposeMethod.
     */
    private static final Map<String, Class<?>> children;

    @Inject
    protected AppRedirectBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        // Every query, update and removal in this class runs against the "application-redirect"
        // store that the injected CloudMngm content facade is bound to here.
        super(bf, "application-redirect");
    }

    @Override
    protected Class<AppRedirect> getClassConvetor() {
        return AppRedirect.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String add(AppRedirect domain) {
        // AppServiceBO is fetched from the web context cache on each call, and the record is
        // registered there before any lookup or write happens here.
        AppServiceBO appserviceBO = WebContext.INSTANCE.cache().getBean(AppServiceBO.class);
        appserviceBO.register(domain);

        // The lookup follows uniqueQuery's organ rules, so a non-empty organId can also match a
        // community record. When the record is found, it is updated rather than duplicated.
        AppRedirect dbdomain = loadByName(domain.getCloudDomain(), domain.getOrganId(), domain.getAppname());
        // The retry only runs when organId is null or empty; in that case uniqueQuery ignores
        // organId and matches the master record instead.
        if (dbdomain == null && !StringUtils.hasLength(domain.getOrganId())) {
            dbdomain = loadByName(domain.getCloudDomain(), "", domain.getAppname());
        }
        logger.debug("app - redirect {} with {} ", domain.getOrganId(), dbdomain);
        // The stored record keeps its own uuid and takes every other field from the incoming one.
        // This is how a re-registration overwrites settings without creating a second record.
        if (dbdomain != null) {
            dbdomain.setIndex(domain.getIndex());
            dbdomain.setIcon(domain.getIcon());
            dbdomain.setDomain(domain.getDomain());
            dbdomain.setConverge(domain.getConverge());
            dbdomain.setExposes(domain.getExposes());
            dbdomain.setFirmContext(domain.getFirmContext());
            dbdomain.setOrganId(domain.getOrganId());
            dbdomain.setMaster(domain.isMaster());
            dbdomain.setBroadcast(domain.getBroadcast());
            dbdomain.setCommunity(domain.isCommunity());
            dbdomain.setEmbedded(domain.isEmbedded());
            dbdomain.setUriPrefix(domain.getUriPrefix());
            // A null widget is stored as an empty string. The same rule applies to the non-master
            // propagation below.
            dbdomain.setWidget(domain.getWidget() == null ? "" : domain.getWidget());
            // Status is only copied when the incoming record is master, so re-adding a non-master
            // record leaves its stored status unchanged.
            if (domain.isMaster()) {
                dbdomain.setStatus(domain.getStatus());
            }

            super.update(dbdomain.getUuid(), dbdomain);

            // update master
            // converge
            // exposes
            if (domain.isMaster()) {
                // Exposes are turned into BSON Documents with JSONUtil because the bulk update
                // writes raw fields, not mapped AppRedirect objects.
                List<Document> tmpexposes = new ArrayList<>();
                for (ExposeMethod expose : domain.getExposes()) {
                    tmpexposes.add(JSONUtil.getDocument(expose));
                }
                Query<JSONDB> uqry = new QueryImpl<JSONDB>().field("cloudDomain").equal(domain.getCloudDomain());
                uqry.field("appname").equal(domain.getAppname());
                uqry.field("domain").equal(domain.getDomain());
                uqry.field("master").equal(false);
                Update<JSONDB> upd = new UpdateImpl<JSONDB>().set("converge", domain.getConverge())
                        .set("exposes", tmpexposes).set("firmContext", domain.getFirmContext())
                        .set("community", domain.isCommunity()).set("embedded", domain.isEmbedded())
                        .set("widget", domain.getWidget() == null ? "" : domain.getWidget());
                // broadcast, icon and index are only pushed when non-empty. For example, a master
                // with an empty icon leaves each non-master record's icon as it was.
                if (StringUtils.hasLength(domain.getBroadcast())) {
                    upd.set("broadcast", domain.getBroadcast());
                }
                if (StringUtils.hasLength(domain.getIcon())) {
                    upd.set("icon", domain.getIcon());
                }
                if (StringUtils.hasLength(domain.getIndex())) {
                    upd.set("index", domain.getIndex());
                }
                super.update((UpdateImpl<JSONDB>) upd, (QueryImpl<JSONDB>) uqry);
            }

            // Callers get the uuid of the record that already existed; register stores this value
            // back onto the domain it passed in.
            return dbdomain.getUuid();
        } else {
            // The uuid is blanked before insertion, and the id returned by the inherited add
            // becomes the result.
            domain.setUuid("");
            return super.add(domain);
        }
    }

    /**
     * Register application and appropriate domains of application
     *
     * @param list List<Domain>
     * @param forceRegister to notice deployer does not consider the business to
     * update the domains being removed
     * @return List<AppRedirect>
     */
    public List<AppRedirect> register(List<AppRedirect> list, boolean forceRegister) {
        // A null or empty list is returned unchanged, with nothing registered or published.
        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        // Only the forced branch reassigns this flag, and each iteration overwrites it, so the
        // last record in the list decides. For example, [community record, plain record] leaves it
        // false, and the application is published. Without forceRegister it stays true, and
        // nothing is published.
        boolean notPubApplication = true;
        // Name and description are also overwritten on each forced iteration, so the published
        // application carries the values of the last record.
        CloudApplication application = new CloudApplication();
        for (AppRedirect domain : list) {
            if (forceRegister) {
                // Forced registration marks each record running and writes it through add, then
                // replaces the record's uuid with the stored one.
                domain.setStatus("running");
                domain.setUuid(add(domain));

                application.setName(domain.getAppname());
                application.setDescription(domain.getDescription());

                notPubApplication = domain.isCommunity() || domain.isEmbedded();
            } else {
                // Without force, nothing is inserted or updated from the incoming data. If the
                // incoming record is master, the matching stored record is only flagged master and
                // set to "unavailable".
                AppRedirect pDomain = loadByName(domain.getCloudDomain(), domain.getOrganId(), domain.getAppname());
                if (pDomain != null && domain.isMaster()) {
                    pDomain.setMaster(true);
                    pDomain.setStatus("unavailable");
                    super.update(pDomain.getUuid(), pDomain);
                }
            }
        }

        // Publication needs both a forced pass whose last record is neither community nor embedded
        // and a non-empty application name.
        if (!notPubApplication && StringUtils.hasLength(application.getName())) {
            application.setMarketplace(true);
            // Optional settings come from the deployer's application section, keyed by application
            // name plus a suffix. For an application named "crm", the keys are "crm.group",
            // "crm.version", "crm.dbms" and so on; a missing key leaves that field unset.
            Ini.Section deployer = ConfigureLoader.INSTANCE.ini().getAppDefine();
            if (deployer != null) {
                if (deployer.containsKey(application.getName() + ".group")) {
                    application.setGroup(deployer.get(application.getName() + ".group"));
                }
                if (deployer.containsKey(application.getName() + ".version")) {
                    application.setVersion(deployer.get(application.getName() + ".version"));
                }
                if (deployer.containsKey(application.getName() + ".dbms")) {
                    application.setDbmsType(deployer.get(application.getName() + ".dbms"));
                }
                if (deployer.containsKey(application.getName() + ".theme")) {
                    // The ".theme" value is stored as the application's attribute, ".pubapp" as
                    // pubappname, and ".deploy" as method.
                    application.setAttribute(deployer.get(application.getName() + ".theme"));
                }
                if (deployer.containsKey(application.getName() + ".pubapp")) {
                    application.setPubappname(deployer.get(application.getName() + ".pubapp"));
                }
                if (deployer.containsKey(application.getName() + ".deploy")) {
                    application.setMethod(deployer.get(application.getName() + ".deploy"));
                }
            }
            WebContext.INSTANCE.cache().getBean(ApplicationBO.class).add(application);
        }
        return list;
    }

    /**
     * Builds the single-record lookup that loadByName and converge share. cloudDomain and appname
     * always match. An empty organId selects the master record. "community" selects community
     * records only. Any other organId, say "o1", matches a community record from any organ or a
     * non-community record whose organId is "o1".
     */
    private Query<JSONDB> uniqueQuery(String cloudDomain, String organId, String appName) {
        Query<JSONDB> query = new QueryImpl<>().field("cloudDomain").equal(cloudDomain);
        query.field("appname").equal(appName);
        if (StringUtils.hasLength(organId)) {
            if ("community".equals(organId)) {
                query.field("community").equal(true);
            } else {
                query.and(query.or(query.criteria("community").equal(true),
                        query.and(query.criteria("community").equal(false), query.criteria("organId").equal(organId))));
            }
        } else {
            query.field("master").equal(true);
        }
        return query;
    }

    /**
     * Load firm of the application by application
     *
     * @param cloudDomain - application cloudDomain
     * @param organId - Domain organId
     * @param appName - application name
     * @return Domain
     * @throws WebOSBOException
     */
    public AppRedirect loadByName(String cloudDomain, String organId, String appName) throws WebOSBOException {
        // Callers treat a null result as "no record"; add, register and expose all branch on it.
        Query<JSONDB> query = uniqueQuery(cloudDomain, organId, appName);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Loads the firm application information
     *
     * @param cloudDomain - application cloudDomain
     * @param organId - if register is master, the firm is null
     * @param appName - application name
     * @return Domain
     * @throws WebOSBOException
     */
    public AppRedirect serviceContext(String cloudDomain, String organId, String appName) throws WebOSBOException {
        // Never returns null: a missing record becomes an empty AppRedirect, so callers get
        // default field values instead of a null check.
        AppRedirect domain = loadByName(cloudDomain, organId, appName);
        if (domain == null) {
            domain = new AppRedirect();
        }
        return domain;
    }

    /**
     * Initial application to query Master's Domain
     *
     * @param application - application name
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<AppRedirect> query(String application) throws WebOSBOException {
        SearchResult tmp = null;
        QueryImpl<JSONDB> query;

        List<String> items;
        // Both branches restrict the search to master records; a non-empty application name
        // narrows it to that application.
        if (StringUtils.hasLength(application)) {
            query = new QueryImpl<>();
            query.field("appname").equal(application);
            query.field("master").equal(true);

            items = distinct(query);
        } else {
            query = new QueryImpl<>();
            query.field("master").equal(true);

            items = distinct(query);
        }

        // Returns null, not an empty result, when no master record matches.
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        // The distinct values are matched against the uuid field in a second query. The argument
        // is a QueryImpl, so the call resolves to the inherited overload, not back to this String
        // method.
        query = new QueryImpl<>();
        query.field("uuid").in(items);
        return query(query);
    }

    /**
     * Query firm Domain
     *
     * @param organId Firm organId
     * @param cloudDomain The application cloudDomain
     * @return SearchDTO
     * @throws WebOSBOException
     */
    public SearchDTO<AppRedirect> queryByOrganId(String organId, String cloudDomain) throws WebOSBOException {
        QueryImpl<JSONDB> query = new QueryImpl<>();
        query.field("organId").equal(organId);
        query.field("cloudDomain").equal(cloudDomain);

        // Uses the same retrievedFields projection on converge and exposes that masterShared uses,
        // so this listing is not meant to carry those two lists.
        query.retrievedFields(false, "converge", "exposes");
        return query(query);
    }

    /**
     * Gets the application names of the firm organ in the cloudDomain
     *
     * @param organId
     * @param cloudDomain
     * @return Application names
     * @throws WebOSBOException
     */
    public List<String> application(String organId, String cloudDomain) throws WebOSBOException {
        QueryImpl<JSONDB> query = new QueryImpl<>();
        query.field("organId").equal(organId);
        query.field("cloudDomain").equal(cloudDomain);
        // Returns each application name once, even if the organ has several records for it in the
        // domain.
        return distinct("appname", query);
    }

    /**
     * Query of shared application from foriegn organ
     *
     * @param srcOrganId - Foriegn organId the application is shared with
     * @param organId - Firm organId of the application
     * @param convergeName - Shared converge name
     * @return Shared applications
     * @throws WebOSBOException
     */
    public List<AppRedirect> masterShared(String srcOrganId, String organId, String convergeName)
            throws WebOSBOException {
        // The filter on foriegn.organId targets the shared entries joined in by rawLookups below.
        // The lookup specification links this store's organId to srcorgId in
        // "application-converge-shared" and puts the matches under "foriegn".
        Query<JSONDB> query = new QueryImpl<>().field("foriegn.organId").equal(srcOrganId);
        query.retrievedFields(false, "converge", "exposes");
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        if (StringUtils.hasLength(convergeName)) {
            query.field("foriegn.converge").equal(convergeName);
        }
        SearchResult<JSONDB> tmp = super.rawLookups((QueryImpl<JSONDB>) query, new String[][]{{"application-converge-shared", "organId", "srcorgId", "foriegn"}});
        // Returns null when nothing matches, and a list (possibly empty if every record fails to
        // convert) otherwise.
        if (tmp != null && tmp.getTotal() > 0) {
            List<AppRedirect> redirects = new ArrayList<>();
            for (JSONDB json : tmp.getItems()) {
                try {
                    AppRedirect appredirect = JSONUtil.transfer(json, AppRedirect.class);
                    // Exposes are cleared, and converge is rebuilt only from the joined shared
                    // entries. For example, two shared entries with converge "sales" and "hr" give
                    // converge [sales, hr], whatever the stored record held.
                    appredirect.getExposes().clear();
                    appredirect.getConverge().clear();
                    Object o = json.get("foriegn");
                    if (o != null) {
                        for (Document doc : (ArrayList<Document>) o) {
                            appredirect.getConverge().add(doc.getString("converge"));
                        }
                    }
                    redirects.add(appredirect);
                } catch (Throwable e) {
                    logger.warn("Json {} fail format.", json, e);
                }
            }
            return redirects;
        }
        return null;
    }

    /**
     * Change the description of instance application
     *
     * @param sourceName - Source name application
     * @param targetName - New description of application
     */
    public void updateByName(String sourceName, String targetName) {
        // Sets the description to targetName on every record whose appname is sourceName, across
        // all organs and domains; the application name itself is not changed.
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(sourceName);
        Update<JSONDB> update = new UpdateImpl<JSONDB>().set("description", targetName);
        super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
    }

    /**
     * Delete Firm Domain by name of application
     *
     * @param organId Organ Id
     * @param appName Name of application
     *
     */
    public void deleteByName(String organId, String appName) {
        // Removes every record of the application for that organ in any cloud domain; the
        // single-argument overload below drops the organ filter.
        Query<JSONDB> query = new QueryImpl<>().field("organId").equal(organId);
        query.field("appname").equal(appName);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Delete Firm Domain by name of application
     *
     * @param appName Name of application
     *
     */
    public void deleteByName(String appName) {
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(appName);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * Gets the application
     *
     * @param uuid - Application uuid
     * @param organId Firm organ Id
     * @return Application
     */
    public AppRedirect loadByUUID(String uuid, String organId) {
        // The uuid is converted with BaseDBStore.getId to match the stored _id. The organId filter
        // means a uuid owned by another organ loads as null.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uuid));
        query.field("organId").equal(organId);
        return super.load((QueryImpl<JSONDB>) query);
    }

    /**
     * Deletes application by uuid
     *
     * @param uuid - Application uid
     * @param organId Firm organ id
     */
    public AppRedirect deleteByUUID(String uuid, String organId) {
        // Removes by the loaded record's uuid only after the organ-scoped load succeeds, and
        // returns that record, or null when nothing was removed.
        AppRedirect domain = loadByUUID(uuid, organId);
        if (domain != null) {
            super.remove(domain.getUuid());
        }

        return domain;
    }

    /**
     * Find all the latest Application shared responsive
     *
     * @param srcOrgan Source organ name
     * @param username Firm account
     * @param converge Converge name
     * @return AppRelations
     */
    public List<AppRedirect> convergeshared(String srcOrgan, String username, String converge) throws WebOSBOException {
        List<AppRedirect> apprelations = new ArrayList<>();
        logger.debug("service shared from {} organization of username : {}", srcOrgan, username);
        FirmAccountBO firmAccountBO = WebContext.INSTANCE.cache().getBean(FirmAccountBO.class);
        // Only organizations that FirmAccountBO links to this user under srcOrgan count. If there
        // are none, an empty list is returned before any query runs.
        List<String> userOrgs = firmAccountBO.organization(username, srcOrgan);
        logger.debug("OrganId {} found with {} loggin", userOrgs, username);
        if (CollectionUtils.isEmpty(userOrgs)) {
            return apprelations;
        }

        // Grouping on _id collapses an application that joins several shared entries into one
        // result row. The filters keep non-community records whose own converge and a shared
        // entry's converge both equal the argument, shared with one of the user's organs.
        Query<JSONDB> query = new QueryImpl<>().group(new String[]{"_id"}).field("community").equal(false);
        query.field("converge").equal(converge);
        query.field("foriegn.converge").equal(converge);
        query.field("foriegn.organId").in(userOrgs);
        SearchResult<JSONDB> tmp = super.rawLookups((QueryImpl<JSONDB>) query, new String[][]{{"application-converge-shared", "organId", "srcorgId", "foriegn"}});
        List<ObjectId> ids = new ArrayList<>();
        if (tmp != null && tmp.getTotal() > 0) {
            for (JSONDB json : tmp.getItems()) {
                // Each grouped row carries its group key as a Document under "_id", and the
                // record's ObjectId is read from inside that key.
                ids.add(((Document) json.get("_id")).getObjectId("_id"));
            }

            // The grouped ids are re-queried as ordinary records so that FirmServiceUtil gets full
            // mapped AppRedirect objects.
            SearchDTO<AppRedirect> searchDto = super.query((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(ids));
            logger.debug("building firm information");
            FirmServiceUtil.informationBuilder(apprelations, null, searchDto);
        }
        return apprelations;
    }

    /**
     * Find application map for appropriate firm organId
     *
     * @param organId - Firm organId
     * @param username of firm account
     * @param converge of firm used
     * @return AppRelations
     * @throws WebOSBOException
     */
    public List<AppRedirect> application(String organId, String username, String converge)
            throws WebOSBOException {
        List<AppRedirect> apprelations = new ArrayList<>();
        logger.debug("application of {} firm quering...", organId);
        Query<JSONDB> query = null;
        // There are three cases. With a username and an organ, only the applications the user's
        // role groups allow in that organ are kept. With a username alone, all records in the
        // user's organs are kept. With an organ alone, the organ's role-group applications are
        // kept. With neither, query stays null and the result is empty.
        if (StringUtils.hasLength(username)) {
            if (StringUtils.hasLength(organId)) {
                FirmRoleGroupBO rolegroupBO = WebContext.INSTANCE.cache().getBean(FirmRoleGroupBO.class);
                List<String> values = rolegroupBO.appByOrgId(organId, username);
                // An empty permission list ends the call with an empty result instead of running
                // an unrestricted query.
                if (CollectionUtils.isEmpty(values)) {
                    return apprelations;
                }
                query = new QueryImpl<>().field("organId").equal(organId);
                query.field("appname").in(values);
            } else {
                logger.debug("application of username : {}", username);
                FirmAccountBO firmAccountBO = WebContext.INSTANCE.cache().getBean(FirmAccountBO.class);
                List<String> values = firmAccountBO.organization(username);
                logger.debug("OrganId {} found with {} loggin", values, username);
                if (CollectionUtils.isEmpty(values)) {
                    return apprelations;
                }
                query = new QueryImpl<>().field("organId").in(values);
            }
        } else if (StringUtils.hasLength(organId)) {
            FirmRoleGroupBO rolegroupBO = WebContext.INSTANCE.cache().getBean(FirmRoleGroupBO.class);
            List<String> values = rolegroupBO.appByOrgId(organId);
            if (CollectionUtils.isEmpty(values)) {
                return apprelations;
            }
            logger.debug("application of organId : {}", organId);
            query = new QueryImpl<>().field("organId").equal(organId);
            query.field("appname").in(values);
        }

        if (query != null) {
            // The converge filter is optional and is added on top of whichever case built the
            // query.
            if (StringUtils.hasLength(converge)) {
                logger.debug("application of converge : {}", converge);
                query.field("converge").equal(converge);
            }

            logger.debug("building firm information {}", query);
            SearchDTO<AppRedirect> searchDto = super.query((QueryImpl<JSONDB>) query);
            FirmServiceUtil.informationBuilder(apprelations, null, searchDto);
        }
        return apprelations;
    }

    /**
     * Find application map for appropriate firm account
     *
     * @param list Not used
     * @param username Firm account
     * @return AppRelations
     * @throws WebOSBOException
     */
    public List<AppRedirect> appByUsername(List<AppRedirect> list, String username) throws WebOSBOException {
        // Passes an empty organ and converge, so application takes the username-only path over all
        // of the user's organizations.
        return application("", username, "");
    }

    /**
     * Find application map for appropriate firm organ
     *
     * @param list Not used
     * @param organId Firm organId
     * @return AppRelations
     * @throws WebOSBOException
     */
    public List<AppRedirect> appByOrganId(List<AppRedirect> list, String organId) throws WebOSBOException {
        // Passes an empty username, so application takes the organ-only path limited by the
        // organ's role-group applications.
        return application(organId, "", "");
    }

    /**
     * Find application for appropriate firm
     *
     * @param list Not used
     * @param organId - Firm organId
     * @param appName - Name of application
     * @return AppRelations
     * @throws WebOSBOException
     */
    public List<AppRedirect> application(List<AppRedirect> list, String organId, String appName) throws WebOSBOException {
        List<AppRedirect> apprelations = new ArrayList<>();
        logger.debug("application is quering...");
        logger.debug("application of organId : {}", organId);
        // Unlike the three-argument application method, no role-group or account check is applied
        // here: every record of the organ is returned, narrowed by appName when it is given.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("organId").equal(organId);
        if (StringUtils.hasLength(appName)) {
            query.field("appname").equal(appName);
        }
        logger.debug("building firm information");
        SearchDTO<AppRedirect> searchDto = super.query((QueryImpl<JSONDB>) query);
        FirmServiceUtil.informationBuilder(apprelations, null, searchDto);
        return apprelations;
    }

    /**
     * Check whether the application map exists for the firm organ
     *
     * @param cloudDomain - Domain name
     * @param organId - Firm organId
     * @param appName - Name of application
     * @param converge
     * @return boolean
     */
    public boolean converge(String cloudDomain, String organId, String appName, String converge) {
        // Uses the same organ rules as loadByName, so a community record with this converge counts
        // for any organ.
        Query<JSONDB> query = uniqueQuery(cloudDomain, organId, appName);
        query.field("converge").equal(converge);
        return super.count((QueryImpl<JSONDB>) query) > 0;
    }

    public DiscoveryDTO expose(String cloudDomain, String organId, String application, String service, String method) {
        logger.debug("expose organId {} of application : {}", organId, application);
        // The record is resolved like loadByName, so a community or master record can supply the
        // exposes.
        AppRedirect appRedirect = loadByName(cloudDomain, organId, application);
        logger.debug("expose service {} found : {}", service, appRedirect);
        if (appRedirect != null && !CollectionUtils.isEmpty(appRedirect.getExposes())) {
            DiscoveryDTO discoveryDTO = new DiscoveryDTO();
            discoveryDTO.setDomain(appRedirect.getDomain());
            discoveryDTO.setFirmContext(appRedirect.getFirmContext());
            logger.debug("Look method {} of service : {}", method, service);
            for (ExposeMethod exposeMthd : appRedirect.getExposes()) {
                logger.debug("expose method {} of service : {}", exposeMthd.getMethod(), exposeMthd.getService());
                // Service and method must both match exactly (case-sensitive), and the first
                // matching expose wins. The discovery result takes domain and firmContext from the
                // record and the rest from that expose.
                if (exposeMthd.getService().equals(service) && exposeMthd.getMethod().equals(method)) {
                    discoveryDTO.setInherit(exposeMthd.isInherit());
                    discoveryDTO.setMethod(exposeMthd.getMethod());
                    discoveryDTO.setDataType(exposeMthd.getDataType());
                    discoveryDTO.setPermission(exposeMthd.getPermission());
                    discoveryDTO.setRole(exposeMthd.getRole());
                    discoveryDTO.setService(exposeMthd.getService());
                    discoveryDTO.setServiceType(exposeMthd.getServiceType());
                    logger.debug("Found {}", discoveryDTO);
                    return discoveryDTO;
                }
            }
        }
        // Null covers three cases: no record, a record without exposes, and no matching service
        // and method.
        return null;
    }

    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
        // Bulk rename: every record holding oldOrganId, in any domain, is moved to newOrganId.
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("organId").equal(oldOrganId);
        Update<JSONDB> update = new UpdateImpl<JSONDB>().set("organId", newOrganId);
        super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
    }

    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeOrganId(String oldOrganId) throws WebOSBOException {
        // Removes every record of the organ in all cloud domains.
        super.remove(new QueryImpl<JSONDB>().field("organId").equal(oldOrganId));
    }

    /**
     * Gets the converge application belong to organs
     *
     * @param organId Source organ name
     * @return Converge names
     * @throws WebOSBOException
     */
    public List<String> convergeByOrgId(String organId) throws WebOSBOException {
        // Collects converge values across all of the organ's records, each value once.
        Query<JSONDB> query = new QueryImpl<>().field("organId").equal(organId);
        return super.distinct("converge", (QueryImpl<JSONDB>) query);
    }

    /**
     * Find application map for appropriate firm
     *
     * @param cloudDomain Domain name belongs to
     * @param appName Application name
     * @return Converge names
     * @throws WebOSBOException
     */
    public List<String> convergeMaster(String cloudDomain, String appName) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>().field("cloudDomain").equal(cloudDomain);
        // The field calls chain on the same query, so master=true is added alongside cloudDomain
        // and appname.
        query.field("appname").equal(appName).field("master").equal(true);
        return super.distinct("converge", (QueryImpl<JSONDB>) query);
    }

    /**
     * Gets the expose methods of the application
     *
     * @param applicationName
     * @return
     * @throws WebOSBOException
     */
    public List<ExposeMethod> exposeByApplication(String applicationName) throws WebOSBOException {

        // Matches on appname alone, across all organs and domains. When several records share the
        // name, the inherited load picks which one's exposes are returned. No match gives an empty
        // list, not null.
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(applicationName);
        AppRedirect redirect = super.load((QueryImpl<JSONDB>) query);
        return redirect != null ? redirect.getExposes() : new ArrayList<>();
    }

    /**
     * Gets the expose methods which allow discover service from application
     *
     * @param organId
     * @param category
     * @return
     * @throws WebOSBOException
     */
    public SearchDTO<AppRedirect> exposeByCategory(String organId, String category)
            throws WebOSBOException {
        QueryImpl<JSONDB> query = new QueryImpl<>();
        query.field("organId").equal(organId);
        // The store query only selects records with at least one expose in the category; their
        // other exposes are removed in memory below.
        query.field("exposes.category").equal(category);
        SearchDTO<AppRedirect> sdto = query(query);
        // filter exposes category
        if (sdto != null && sdto.getTotal() > 0) {
            List<ExposeMethod> tmpexposes;
            for (AppRedirect dto : sdto.getItems()) {
                tmpexposes = new ArrayList<>();
                for (ExposeMethod tmp : dto.getExposes()) {
                    // The in-memory filter compares categories ignoring case, and each record's
                    // exposes list is replaced by the matching ones.
                    if (category.equalsIgnoreCase(tmp.getCategory())) {
                        tmpexposes.add(tmp);
                    }
                }
                dto.setExposes(tmpexposes);
            }
        }

        // Returns an empty SearchDTO, never null, when the query yields nothing.
        return sdto != null ? sdto : new SearchDTO<>();
    }

    /**
     * Indicate the application name exists in external organs
     *
     * @param applicationName
     * @return
     * @throws WebOSBOException
     */
    public List<String> orgIdsByAppName(String applicationName)
            throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(applicationName);
        // Lists each organ that has at least one record of the application.
        return super.distinct("organId", (QueryImpl<JSONDB>) query);
    }

    /**
     * Indicate the application name exists in organId
     *
     * @param applicationName
     * @param organId
     * @return
     * @throws WebOSBOException
     */
    public boolean existsByAppName(String applicationName, String organId)
            throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(applicationName);
        query.field("organId").equal(organId);
        // True when at least one record of the application belongs to the organ, in any cloud
        // domain.
        return super.count((QueryImpl<JSONDB>) query) > 0;
    }

    /**
     * Gets the applications which belong or involved to organ
     *
     * @param organId
     * @return
     * @throws WebOSBOException
     */
    public List<String> applications(String organId)
            throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>().field("organId").equal(organId);
        // Each application name appears once, even if the organ has several records of it across
        // domains.
        return super.distinct("appname", (QueryImpl<JSONDB>) query);
    }

    /**
     * Gets the boadcast of application by cloudDomain
     *
     * @param application
     * @param cloudDomain
     * @return Broadcast names
     * @throws WebOSBOException
     */
    public List<String> broadcast(String application, String cloudDomain)
            throws WebOSBOException {
        // Only running master records that have a broadcast field contribute, and duplicate
        // broadcast names are merged.
        Query<JSONDB> query = new QueryImpl<>().field("appname").equal(application);
        query.field("cloudDomain").equal(cloudDomain);
        query.field("master").equal(true);
        query.field("status").equal("running");
        query.field("broadcast").exists();
        return super.distinct("broadcast", (QueryImpl<JSONDB>) query);
    }

    /**
     * Gets the firm context of application of organization
     *
     * @param organId Firm
     * @param cloudDomain
     * @return List<String>
     */
    public List<String> firmContext(String organId, String cloudDomain)
            throws WebOSBOException {
        Query<JSONDB> qry = new QueryImpl<>().field("organId").equal(organId);
        qry.field("cloudDomain").equal(cloudDomain);
        // Returns the distinct firm contexts the organ's records use in the domain.
        return super.distinct("firmContext", (QueryImpl<JSONDB>) qry);
    }

    @Override
    public void init() {
        // Each comma-separated list names a compound index matching a query above. For example,
        // "cloudDomain,appname,master" serves uniqueQuery with an empty organ, and
        // "cloudDomain,appname,master,status,broadcast" serves broadcast().
        ensureIndex("appname");
        ensureIndex("appname,master");
        ensureIndex("domain,master");
        ensureIndex("broadcast,master");
        ensureIndex("organId");
        ensureIndex("organId,appname");
        ensureIndex("organId,exposes.category");
        ensureIndex("organId,converge");
        ensureIndex("community");
        ensureIndex("community,organId");
        ensureIndex("community,organId,converge");
        ensureIndex("cloudDomain,appname,community");
        ensureIndex("cloudDomain,appname,community,organId");
        ensureIndex("cloudDomain,appname,organId");
        ensureIndex("cloudDomain,appname,organId,converge");
        ensureIndex("cloudDomain,organId,firmContext");
        ensureIndex("cloudDomain,appname,master");
        ensureIndex("cloudDomain,appname,master,domain");
        ensureIndex("cloudDomain,appname,master,status,broadcast");
        ensureIndex("cloudDomain,appname,master,converge");
    }

    static {
        // Runs once when the class is loaded, before any instance can return the map from
        // childrenConvertMap.
        children = new HashMap<>();
        children.put("exposes", ExposeMethod.class);
    }
}
