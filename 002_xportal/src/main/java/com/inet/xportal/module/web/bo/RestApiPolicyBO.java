/*
 * Stores REST API policies in the "restapi-policy" collection and checks API calls against them
 * while metering daily use. matched(hostname, ...) finds a policy by key pair and host, checks the
 * request-count and data-size limits taken from the policy or its CloudApplication, saves the
 * updated counters and resolves the caller through matched(policy); with no matching policy it
 * defers to IoTClientBO. Organisation-level policies are those with an empty username, which
 * loadByOrgId, queryByOrgId and the service check filter on. Helper BOs are looked up from the
 * request context on each call rather than held in fields.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.datacenter.bo.FirmServiceBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.RestApiPolicy;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("RestApiPolicyBO")
public class RestApiPolicyBO extends MagicContentBO<RestApiPolicy> implements BeanInitiateInvoke {

    @Inject
    protected RestApiPolicyBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "restapi-policy");
    }

    /**
     * Fetched per call, so each use gets the bean bound to the current request context.
     */
    public FirmInformationBO getFirmBO() {
        return WebContext.INSTANCE.requestContext("FirmInformationBO", FirmInformationBO.class);
    }

    public FirmServiceBO getServiceBO() {
        return WebContext.INSTANCE.requestContext("FirmServiceBO", FirmServiceBO.class);
    }

    public IoTClientBO getIoTClientBO() {
        return WebContext.INSTANCE.requestContext("IoTClientBO", IoTClientBO.class);
    }

    /**
     * The empty username restricts the result to the organisation-level policy of the app,
     * skipping per-user policies.
     */
    public RestApiPolicy loadByOrgId(String organId, String appname) {
        return super.load(new QueryImpl().field("organId").equal(organId).field("appname").equal(appname)
                .field("username").equal(""));
    }

    public SearchDTO<RestApiPolicy> queryByOrgId(String organId) {
        return super.query(new QueryImpl().field("organId").equal(organId)
                .field("username").equal(""));
    }

    public String[] matched(String hostname, String apikey, String secretkey, long datasize) {
        Query query = new QueryImpl().field("apikey").equal(apikey).field("secretkey").equal(secretkey);
        // A policy registered under "CLOUD-MNGM" is accepted for any hostname; otherwise the
        // hostAddress must equal the caller's host.
        query.and(query.or(query.criteria("hostAddress").equal("CLOUD-MNGM"),
                query.criteria("hostAddress").equal(hostname))
        );
        RestApiPolicy policy = super.load((QueryImpl) query);
        if (policy != null) {
            // Kiem tra han muc
            CloudApplication app = getServiceBO().getApplication(policy.getOrganId(), policy.getAppname());
            if (app != null) {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                if (policy.getExthread() >= 0) {
                    // Negative exthread skips the check; 0 uses the application's thread value, or
                    // 1000 when that is not positive. With a limit of 50, request counts today's
                    // calls, so the 51st call of the day is refused; the refusal is still saved
                    // with its error text.
                    int maxthread = policy.getExthread() == 0 ? (app.getThread() > 0 ? app.getThread() : 1000) : policy.getExthread();
                    if (policy.getRequest() >= maxthread && policy.getPeriod() == day) {
                        policy.setError("Request is exceed thread limitation.");
                        super.update(policy.getUuid(), policy);
                        return null;
                    }
                }
                if (policy.getExquota() >= 0) {
                    // Same rule for data volume: exquota 0 with an application quota of 0 gives
                    // 512000. The check runs before this call's datasize is added, so a single
                    // large request can carry quota past the limit.
                    long maxquota = policy.getExquota() == 0 ? (app.getQuota() > 0 ? app.getQuota() : 512000) : policy.getExquota();
                    if (policy.getQuota() >= maxquota && policy.getPeriod() == day) {
                        policy.setError("Request is exceed quota limitation.");
                        super.update(policy.getUuid(), policy);
                        return null;
                    }
                }
                // Both limit checks reject only when period equals today, so counters left from an
                // earlier day never block the first call of a new day.
                policy.setError("Request was executed sucessfully at " + System.currentTimeMillis());
                if (day != policy.getPeriod()) {
                    // The removal happens before the add, so the history never grows past 8
                    // entries: with 8 entries one is dropped and one added, giving 8 again.
                    if (policy.getThreads().size() > 7) {
                        policy.getThreads().remove(0);
                    }
                    policy.getThreads().add(policy.getRequest());
                    policy.setPeriod(day);
                    policy.setRequest(0);
                    policy.setQuota(0);
                }
                // Counters are raised only after the checks pass, so refused calls are not
                // counted.
                policy.setRequest(policy.getRequest() + 1);
                policy.setQuota(policy.getQuota() + datasize);
                super.update(policy.getUuid(), policy);
                return matched(policy);
            }
            return matched(policy);
        }
        // No policy matched the key pair and host, so the credentials are tried as an IoT client
        // instead.
        return getIoTClientBO().matched(getFirmBO(), apikey, secretkey);
    }

    public String[] matched(RestApiPolicy policy) {
        // Returns {username, organId, appname}: the policy's own username wins, else the username
        // of the firm owning organId, else null.
        if (StringUtils.hasLength(policy.getUsername())) {
            return new String[]{policy.getUsername(), policy.getOrganId(), policy.getAppname()};
        }
        FirmInformation firm = getFirmBO().loadByOrganId(policy.getOrganId());
        if (firm != null && StringUtils.hasLength(firm.getUsername())) {
            return new String[]{firm.getUsername(), policy.getOrganId(), policy.getAppname()};
        }
        return null;
    }

    /**
     * True when an organisation-level policy for the app exists whose "ref" data, joined as named
     * in the lookup array with "application-redirect", has the same organId and exposes the given
     * service and method.
     */
    public boolean matched(String organId, String appname, String apiName, String method) {
        Query query = new QueryImpl().field("organId").equal(organId).field("appname").equal(appname)
                .field("username").equal("")
                .field("ref.organId").equal(organId)
                .field("ref.exposes.service").equal(apiName)
                .field("ref.exposes.method").equal(method)
                ;
        SearchDTO dto = super.lookups((QueryImpl) query, true, new Object[][]{new String[]{"application-redirect", "appname", "appname", "ref"}});
        return dto != null && dto.getTotal() > 0;
    }

    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
        // Moves every policy of the old organisation to the new id in one update, leaving all
        // other fields unchanged.
        Query query = new QueryImpl().field("organId").equal(oldOrganId);
        super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("organId", newOrganId), (QueryImpl<JSONDB>) query);
    }

    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeOrganId(String organId) throws WebOSBOException {
        // Deletes every policy of the organisation, per-user ones included, since no username
        // filter is applied.
        Query query = new QueryImpl().field("organId").equal(organId);
        super.remove((QueryImpl) query);
    }

    public void deleteByName(String organId, String appname) {
        // Deletes policies of any username for this organisation and app, unlike the
        // organisation-level lookups above.
        super.remove(new QueryImpl().field("organId").equal(organId).field("appname").equal(appname));
    }

    public boolean exists(String organId, String appname) {
        return super.count(new QueryImpl().field("organId").equal(organId).field("appname").equal(appname)) > 0;
    }

    /**
     * Ignores hostAddress and returns an empty string, not null, when the key pair matches no
     * policy.
     */
    public String getOrganId(String apikey, String secretkey) {
        RestApiPolicy policy = super.load(new QueryImpl().field("apikey").equal(apikey).field("secretkey").equal(secretkey));
        if (policy == null) {
            return "";
        }
        return policy.getOrganId();
    }

    @Override
    public void init() {
        ensureIndex("organId");
        ensureIndex("organId,username");
        ensureIndex("organId,appname");
        ensureIndex("apikey,secretkey");
        ensureIndex("organId,appname,username");
        ensureIndex("apikey,secretkey,hostAddress");
    }

    @Override
    protected Class<RestApiPolicy> getClassConvetor() {
        return RestApiPolicy.class;
    }

}
