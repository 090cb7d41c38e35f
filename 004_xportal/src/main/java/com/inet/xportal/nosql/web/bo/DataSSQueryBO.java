/*
 * Maps SQL statements to remote job IDs and reuses them until they expire. `getJobID` keys each
 * statement with `DataSSProvider.keyGenerator` and first checks the shared `DataSSJobManager` job
 * cache. On a miss it reuses a stored record that is still valid. Otherwise it submits the SQL
 * over HTTP, polls the job state, saves the record and fills the cache. Removal by job ID deletes
 * the record, evicts the cache key and broadcasts the key so other nodes evict it too.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.DataSSJobManager;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.nosql.web.message.SSJobMessage;
import com.inet.xportal.nosql.web.model.DataSSJobQuery;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.util.HttpClientUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

@Named("DataSSQueryBO")
public class DataSSQueryBO extends MagicContentBO<DataSSJobQuery> implements BeanInitiateInvoke, BroadcastInvoke {

    /**
     * 24 × 60 × 60 × 1000 ms, one day.
     */
    private static final long DAY_MILLISECONDS = 86400000L;
    /**
     * 5 × 60 × 1000 ms; records closer than this to expiry are treated as stale.
     */
    private static final long FIVEMINUTE_MILLISECONDS = 300000L;

    @Inject
    public DataSSQueryBO(@ContentContext(context = "CloudFirm") MagicContentBF businessFacade) {
        super(businessFacade, "icloudplatform-datassquery");
    }

    /**
     * `connection[0]` is the base URL and `connection[1]` follows the Authorization prefix; the
     * result comes from the cache, or is "" when the remote job fails.
     */
    public String getJobID(String[] connection, String sql, int expireDay) {
        String sqlKey = DataSSProvider.keyGenerator(sql);
        if (!DataSSJobManager.INSTANCE.job().contains(sqlKey)) {
            Query query = (Query) new QueryImpl().field("sqlKey").equal(sqlKey);
            long currentTime = System.currentTimeMillis();
            DataSSJobQuery jobQuery = this.load((QueryImpl) query);
            // For example, a record expiring in three minutes is resubmitted, while one expiring
            // in an hour is only put back into the cache.
            if (jobQuery == null || jobQuery.getExpired() < (currentTime + FIVEMINUTE_MILLISECONDS)) {
                if (jobQuery == null) {
                    jobQuery = new DataSSJobQuery();
                }
                // The int is promoted to long before multiplying, so expireDay 2 gives currentTime
                // + 172800000 without overflow.
                jobQuery.setExpired(currentTime + expireDay * DAY_MILLISECONDS);
                jobQuery.setSqlKey(sqlKey);
                ByteArrayOutputStream stream = null;
                try {
                    Map<String, String> header = new HashMap<>();
                    header.put("Authorization", "_dremio" + connection[1]);
                    header.put("cache-control", "no-cache");
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("sql", sql);
                    stream = new ByteArrayOutputStream();
                    HttpClientUtils.postJsonStream(stream, PageUtil.uriBuilder(connection[0], "api/v3/sql"), header, payload);
                    // Without an "id" in the response, nothing is saved or cached.
                    JSONObject dsResult = JSONObject.fromObject(new String(stream.toByteArray()));
                    logger.debug("Job ID {}", dsResult);
                    if (JSONUtils.hasKey(dsResult, "id")) {
                        jobQuery.setJobID(dsResult.getString("id"));
                        String statusUrl = PageUtil.uriBuilder(connection[0], "api/v3/job/" + jobQuery.getJobID());
                        JSONObject status;
                        int total = 0;
                        boolean isCompleted = false;
                        // poll the job state for up to 5 seconds
                        while (isCompleted == false && total < 5000) {
                            // Closes the submit stream or the previous poll stream before a new
                            // one is opened.
                            IOUtils.closeQuietly(stream);
                            try {
                                stream = new ByteArrayOutputStream();
                                HttpClientUtils.getJsonStream(stream, statusUrl, header);
                                status = JSONObject.fromObject(new String(stream.toByteArray()));
                                IOUtils.closeQuietly(stream);
                                logger.info("Job status {}", status);
                                if (JSONUtils.hasKey(status, "jobState")) {
                                    String jbState = status.getString("jobState");
                                    if ("FAILED".equalsIgnoreCase(jbState)) {
                                        // On FAILED the stored record and cache entry are removed
                                        // only if the record already existed; a new record is
                                        // never saved.
                                        if (StringUtils.hasLength(jobQuery.getUuid())) {
                                            DataSSJobManager.INSTANCE.job().removeItem(sqlKey);
                                            super.remove(jobQuery.getUuid());
                                        }
                                        return "";
                                    } else if ("COMPLETED".equalsIgnoreCase(jbState)) {
                                        isCompleted = true;
                                    }
                                }
                                // Each round adds 200 ms, so there are at most 25 polls, and
                                // failed polls also use up the time budget.
                                if (!isCompleted) {
                                    Thread.sleep(200L);
                                }
                                total += 200;
                            } catch (Throwable e) {
                                Thread.sleep(200L);
                                total += 200;
                            }
                        }
                        // The job ID is saved whether the loop ended on COMPLETED or on reaching
                        // the time limit.
                        if (StringUtils.hasLength(jobQuery.getUuid())) {
                            super.update(jobQuery.getUuid(), jobQuery);
                        } else {
                            String uuid = super.add(jobQuery);
                            jobQuery.setUuid(uuid);
                        }
                        // The third argument is the expiry less five minutes, divided by 60000,
                        // giving whole minutes since the epoch; for example, an expiry of
                        // 1000300000 gives 16666.
                        DataSSJobManager.INSTANCE.job().setItem(sqlKey, jobQuery.getJobID(), (jobQuery.getExpired() - FIVEMINUTE_MILLISECONDS) / 60000L);
                    }
                } catch (Throwable e) {
                    logger.warn("Job ID was created fail.", e);
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            } else {
                DataSSJobManager.INSTANCE.job().setItem(sqlKey, jobQuery.getJobID(), (jobQuery.getExpired() - FIVEMINUTE_MILLISECONDS) / 60000L);
            }
        }
        // A failed submission leaves the cache untouched, so the result is whatever the cache
        // already holds for the key.
        return DataSSJobManager.INSTANCE.job().getItem(sqlKey);
    }

    public void expired() {
        // Deletes records whose expiry is set (greater than 0) and already past.
        super.remove((QueryImpl) ((Query) new QueryImpl().field("expired").greaterThan(0)).field("expired").lessThan(System.currentTimeMillis()));
    }

    /**
     * Returns the removed record's sqlKey, or "" when no record has that job ID.
     */
    public String removeByJobId(String jobID) {
        DataSSJobQuery jobQuery = this.load(new QueryImpl().field("jobID").equal(jobID));
        if (jobQuery != null) {
            Query query = new QueryImpl();
            // Alongside the record for this job ID, every expired record is also deleted.
            query.and(query.or((Criteria) query.criteria("jobID").equal(jobID), query.and((Criteria) query.criteria("expired").greaterThan(0), (Criteria) query.criteria("expired").lessThan(System.currentTimeMillis()))));
            super.remove((QueryImpl) query);
        }
        return jobQuery != null ? jobQuery.getSqlKey() : "";
    }

    public void init() {
        this.ensureIndex("jobID,sqlKey,expired");
    }

    @Override
    protected Class<DataSSJobQuery> getClassConvetor() {
        return DataSSJobQuery.class;
    }

    /**
     * Evicts locally before broadcasting; no eviction or message happens when the job ID is
     * unknown.
     */
    public final void jobIDRemove(String jobID) {
        String sqlKey = this.removeByJobId(jobID);
        if (StringUtils.hasLength(sqlKey)) {
            DataSSJobManager.INSTANCE.job().removeItem(sqlKey);
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(DataSSQueryBO.class, new SSJobMessage(sqlKey)));
        }
    }

    @Override
    public void broadcast(Object object) {
        // Other nodes only evict their cache key; the stored record was already removed by the
        // sender.
        if (object != null && object instanceof SSJobMessage) {
            SSJobMessage msg = (SSJobMessage) object;
            DataSSJobManager.INSTANCE.job().removeItem(msg.getSqlKey());
        }
    }

}
