/*
 * Reads and writes system log records in the icloudplatform-system-log collection through the
 * MagicContentBO base class. Each lookup builds a QueryImpl from whichever filters are non-empty
 * and passes it to the base distinct, query or count call. access keeps only the systemlogin and
 * systemlogout service names and query excludes them, so the two split the records between them.
 * Every time-bounded method sends its bounds through timeRangeBuilder, which clamps them to the
 * present, while addLog is the write path.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Useful for Logger
 *
 */
@Named("SystemLogBO")
public class SystemLogBO extends MagicContentBO<SystemLogMessage> implements BeanInitiateInvoke {
    /**
     * Shared by all instances and filled once in the static block. childrenConvertMap returns it,
     * so the base class gets the json field mapped to JSONObject.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("json", JSONObject.class);
    }
    @Inject
    protected SystemLogBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-system-log");
    }

    /**
     * Distinct application values over all log records, since the empty QueryImpl has no filter.
     */
    public List<String> application() throws WebOSBOException {
        return super.distinct("application", new QueryImpl<>());
    }

    public List<String> application(String organId) throws WebOSBOException {
        return super.distinct("application", (QueryImpl) (Query) new QueryImpl().field("organId").equal(organId));
    }

    /*
     * Get list of logger of organization by organId no filter
     */
    public List<String> logger(String organId) throws WebOSBOException {
        return super.distinct("username", (QueryImpl) (Query) new QueryImpl().field("organId").equal(organId));
    }

    public List<String> logger(String organId, String application) throws WebOSBOException {
        // Narrows the distinct usernames to one organisation and one application, and both equal
        // conditions must hold.
        return super.distinct("username", (QueryImpl) (Query) ((Query) new QueryImpl().field("organId").equal(organId)).field("application").equal(application));
    }

    public SearchDTO<SystemLogMessage> access(String organId, long from, long to) throws WebOSBOException {
        // Passes an empty username, which StringUtils.hasLength rejects, so no username condition
        // is added and all users of the organisation are returned.
        return access(organId, "", from, to);
    }

    /**
     * Query get access history : login and logout
     *
     * @param organId
     * @param username
     * @param from, >0
     * @param to,   >0 value is raw timestamp
     */
    public SearchDTO<SystemLogMessage> access(String organId, String username, long from, long to) throws WebOSBOException {
        // Keeps only login and logout records, newest first by logtime. organId and username
        // filter only when non-empty, so null or empty for both covers every organisation and user
        // in the time range.
        Query query = new QueryImpl<>();
        ((Query) query.field("serviceName").in(Arrays.asList("systemlogout", "systemlogin"))).order("-logtime");
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        if (StringUtils.hasLength(username)) {
            query.field("username").equal(username);
        }
        timeRangeBuilder(query, from, to);
        return super.query((QueryImpl) query);
    }

    /*
     * Get by range, organId, application, username
     */
    public SearchDTO<SystemLogMessage> query(String organId, String application, String username, long from, long to, int offset, int limit) throws WebOSBOException {
        // The complement of access: every service name except systemlogin and systemlogout, newest
        // first. An empty or null application, organId or username adds no condition for that
        // field.
        Query query = new QueryImpl<>();
        ((Query) query.field("serviceName").notIn(Arrays.asList("systemlogout", "systemlogin"))).order("-logtime");
        if (StringUtils.hasLength(application)) {
            query.field("application").equal(application);
        }
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        if (StringUtils.hasLength(username)) {
            query.field("username").equal(username);
        }
        timeRangeBuilder(query, from, to);
        //query with offset, limit
        if (offset >= 0) {
            // Reached for any offset from 0 up, and a negative offset leaves the query without
            // one.
            query.offset(offset);
        }
        if (limit > 0) {
            // A limit of 0 or below sets none, so every match in the time range is returned.
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    /**
     * Find out Number of request
     *
     * @param organId
     * @param application
     * @param serviceType
     * @param from
     * @param to
     */
    public long requestCount(String organId, String application, String serviceType, long from, long to) {
        // Unlike access and query, no serviceName condition is added, so login and logout records
        // are counted with the rest. An empty application, organId or serviceType adds no
        // condition.
        Query query = new QueryImpl<>();
        timeRangeBuilder(query, from, to);
        if (StringUtils.hasLength(application)) {
            query.field("application").equal(application);
        }
        if (StringUtils.hasLength(organId)) {
            query.field("organId").equal(organId);
        }
        if (StringUtils.hasLength(serviceType)) {
            query.field("serviceType").equal(serviceType);
        }
        return count((QueryImpl) query);
    }

    @Override
    public void init() {
        // Declares one compound index over the fields that the filters and the logtime ordering
        // above use.
        this.ensureIndex("application,organId,username,logtime,serviceName,serviceType");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    protected Class<SystemLogMessage> getClassConvetor() {
        return SystemLogMessage.class;
    }

    //build for range time
    private void timeRangeBuilder(Query<JSONDB> query, long from, long to) {
        // Both bounds are inclusive and clamped to the present. Example at now = N: from = 0 and
        // to = 0 give logtime from DateUtil.getBeginDate(new Date()) up to N, while from = N -
        // 1000 and to = N + 5000 keep the lower bound and replace the future upper bound with N. A
        // lower bound equal to now also falls back to the begin date.
        long now = System.currentTimeMillis();
        if (from > 0 && from < now) {
            query.field("logtime").greaterThanOrEq(from);
        } else {
            // get beginDate
            query.field("logtime").greaterThanOrEq(DateUtil.getBeginDate(new Date()));
        }
        if (to > 0 && to < now) {
            query.field("logtime").lessThanOrEq(to);
        } else {
            query.field("logtime").lessThanOrEq(now);
        }
    }

    /**
     * Stores a log record: the logged object as its json, the action as the service name and the
     * logger as the service type.
     */
    public String addLog(Object object, String application, String action, String logger) throws WebOSBOException {
        // Only application, service name, service type and json are set here. organId and username
        // are not set on the record.
        SystemLogMessage log = new SystemLogMessage();
        log.setApplication(application);
        log.setServiceName(action);
        log.setServiceType(logger);
        log.setJson(JSONObject.fromObject(object));
        return super.add(log);
    }
}
