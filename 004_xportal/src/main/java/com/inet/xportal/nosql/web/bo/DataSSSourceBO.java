/*
 * Links database names to data-source names (dssname) and source ids in the
 * "icloudplatform-datasservice" collection, with each record owned by an application name. Every
 * lookup that takes a list of applications widens it through applications to include "CLOUD-MNGM",
 * so records registered under that shared name are visible to all callers. register creates a
 * record with an empty dssname when none exists for the database. loadDssName puts a static,
 * synchronized cache in front of the store, keyed by "appName:dbName" and shared by every instance
 * and thread.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.DataSSSource;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("DataSSSourceBO")
public class DataSSSourceBO extends MagicContentBO<DataSSSource> implements BeanInitiateInvoke {

    /**
     * Values may be empty strings; loadDssName treats a cached empty name as a miss and asks the
     * store again.
     */
    private static final Map<String, String> dbnames = Collections.synchronizedMap(new HashMap<String, String>());

    @Inject
    public DataSSSourceBO(@ContentContext(context = "CloudFirm") MagicContentBF contentBF) {
        super(contentBF, "icloudplatform-datasservice");
    }

    public List<String> sources(final List<String> appNames) {
        // Empty names are excluded because register stores new records with dssname set to "".
        return this.distinct("dssname",
                ((Query) new QueryImpl().field("appname").in(this.applications(appNames))).field("dssname").notEqual(""));
    }

    /**
     * Returns "" when dssName is null or empty or when nothing matches; if several distinct source
     * values match, the first one that distinct returns is used.
     */
    public String sourceID(final String dssName, final List<String> appNames) {
        if (StringUtils.hasLength(dssName)) {
            final List<String> ids = this.distinct("source",
                    ((Query) new QueryImpl().field("appname").in(this.applications(appNames))).field("dssname").equal(dssName));

            if (ids != null && ids.size() > 0) {
                return ids.get(0);
            }
        }

        return "";
    }

    /**
     * Echoes id back only when at least one record owned by the allowed applications has that
     * source, so callers can treat "" as "not permitted".
     */
    public String verifyID(final String id, final List<String> appNames) {
        if (this.count(((Query) new QueryImpl().field("appname").in(this.applications(appNames))).field("source").equal(id)) > 0) {
            return id;
        }

        return "";
    }

    /**
     * With appName "crm" and dbName "db1", a record for db1 owned by either "crm" or "CLOUD-MNGM"
     * satisfies the lookup and its dssName is returned. With no match, a new "crm" record with an
     * empty dssname is added and "" is returned. An empty appName restricts both the lookup and
     * the new record to "CLOUD-MNGM".
     */
    public String register(final String appName, final String dbName) {
        final Query query = (Query) new QueryImpl().field("dbname").equal(dbName);
        if (StringUtils.hasLength(appName)) {
            query.field("appname").in(Arrays.asList(new String[] { "CLOUD-MNGM", appName }));
        } else {
            query.field("appname").equal("CLOUD-MNGM");
        }

        DataSSSource dSource = this.load((QueryImpl) query);

        if (dSource == null) {
            dSource = new DataSSSource();
            if (StringUtils.hasLength(appName)) {
                dSource.setAppname(appName);
            } else {
                dSource.setAppname("CLOUD-MNGM");
            }
            dSource.setDbname(dbName);
            dSource.setDssname("");
            super.add(dSource);
        }

        return dSource.getDssname();
    }

    public DataSSSource loadDataSource(final String dbName, final List<String> appNames) {
        return this.load(((Query) new QueryImpl().field("dbname").equal(dbName)).field("appname").in(this.applications(appNames)));
    }

    /**
     * The key for appName "crm" and dbName "db1" is "crm:db1". A cached non-empty name is returned
     * as is. A cached empty name triggers a reload that is cached only if it is non-empty. An
     * uncached key is loaded and its name is cached even when empty. When no record exists, "" is
     * returned and nothing is cached.
     */
    public String loadDssName(final String dbName, final String appName) {
        String dssName = "";
        final String cacheKey = appName + ":" + dbName;

        if (dbnames.containsKey(cacheKey)) {
            dssName = dbnames.get(cacheKey);
            if (!StringUtils.hasLength(dssName)) {
                final DataSSSource dSource = this.loadDataSource(dbName, Arrays.asList(new String[] { "CLOUD-MNGM", appName }));
                dssName = (dSource != null) ? dSource.getDssname() : "";

                if (StringUtils.hasLength(dssName)) {
                    dbnames.put(cacheKey, dssName);
                }
            }
        } else {
            final DataSSSource dSource = load(
                    ((Query) new QueryImpl().field("appname").in(Arrays.asList(new String[] { "CLOUD-MNGM", appName }))).field("dbname").equal(dbName));
            if (dSource != null) {
                dbnames.put(cacheKey, dSource.getDssname());
                dssName = dSource.getDssname();
            }
        }

        return dssName;
    }

    /**
     * Lists the database names mapped to one data-source name, restricted to the caller's
     * applications plus "CLOUD-MNGM".
     */
    public List<String> databases(final String dssName, final List<String> appNames) {
        return this.distinct("dbname", ((Query) new QueryImpl().field("dssname").equal(dssName)).field("appname").in(this.applications(appNames)));
    }

    /**
     * A list that already contains "CLOUD-MNGM" is returned as the same object. Any other list is
     * copied before "CLOUD-MNGM" is appended, so the caller's list is not changed. For example,
     * ["crm"] becomes a new ["crm", "CLOUD-MNGM"], and null becomes ["CLOUD-MNGM"].
     */
    private List<String> applications(List<String> appNames) {
        if (appNames != null && appNames.contains("CLOUD-MNGM")) {
            return appNames;
        }

        if (appNames == null) {
            appNames = new ArrayList<String>();
        } else {
            appNames = new ArrayList<String>(appNames);
        }
        appNames.add("CLOUD-MNGM");

        return appNames;
    }

    @Override
    protected Class<DataSSSource> getClassConvetor() {
        return DataSSSource.class;
    }

    @Override
    public void init() {

        // A single compound index over the four fields that the queries above filter on.
        this.ensureIndex("dssname,source,dbname,appname");
    }
}
