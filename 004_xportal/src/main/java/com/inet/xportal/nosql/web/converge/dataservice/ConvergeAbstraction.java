/*
 * Fans one request out to several converge services, runs each as a ConvergeTaskService on its own
 * thread, and merges their totals and items into one ConvergeDTO. converge is the entry point: it
 * registers a ConvergeScope under this object's scopeToken, stores the page limit, parses the
 * incoming page token, resolves firm prefix, user and organization, builds the service list, then
 * polls the scope counter until it reaches zero or the 60-second budget ends. Each task is handed
 * this object, so the scope counter and the page offsets are reachable from the task threads.
 * After the wait, totals, the response token and the page of items are built, and only then is the
 * scope entry removed, because limit and mapreduce state are read from it until that point.
 */
package com.inet.xportal.nosql.web.converge.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.cache.ConvergeScopeManager;
import com.inet.xportal.nosql.web.converge.ConvergeTaskService;
import com.inet.xportal.nosql.web.data.ConvergeDTO;
import com.inet.xportal.nosql.web.data.ConvergeScope;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConvergeAbstraction extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(ConvergeAbstraction.class);

    /**
     * Per-service page state keyed by the convergeService name/organId key: element 0 is the
     * offset already consumed, element 1 the total that service reported. Filled from the request
     * token and, in mapreduce mode, rewritten from task results.
     */
    private final Map<String, int[]> pageTokens = new HashMap<String, int[]>();

    /**
     * Tasks started by converge, keyed by name/organId; a later service with the same key replaces
     * the earlier entry. Read after the wait to build totals and items.
     */
    protected final Map<String, ConvergeTaskService> services = new HashMap<String, ConvergeTaskService>();

    /**
     * Key for this object's entry in ConvergeScopeManager; every counter, limit and mapreduce
     * lookup in this class goes through it.
     */
    private String scopeToken = StringUUID.uniqueToken();

    /**
     * Firm prefix of the last converge call; it is set before serviceBuilder runs so that remote
     * services built there receive it.
     */
    private String firmPrefix = "";

    /**
     * Increase {@link ConvergeScope} sync counter object
     */
    public void inc() {
        // The wait loop in converge keeps polling while this counter is above zero.
        ConvergeScopeManager.INSTANCE.inc(scopeToken);
    }

    /**
     * Decrease {@link ConvergeScope} sync counter object
     */
    public void dec() {
        ConvergeScopeManager.INSTANCE.dec(scopeToken);
    }

    /**
     * Count of call counter object
     *
     * @return
     */
    public int count() {
        return ConvergeScopeManager.INSTANCE.count(scopeToken);
    }

    /**
     * Set if there is map reduce on call object
     *
     * @param mapreduce
     */
    public void mapreduce(boolean mapreduce) {
        ConvergeScopeManager.INSTANCE.mapreduce(scopeToken, mapreduce);
    }

    /**
     * Is there map reduce on call object
     *
     * @return
     */
    public boolean mapreduce() {
        return ConvergeScopeManager.INSTANCE.mapreduce(scopeToken);
    }

    /**
     * Get page limit (size of data page) of current call object
     *
     * @return
     */
    public final int getLimit() {
        // Returns the page size that converge stored from the request; it also serves as the item
        // cap in convergeData.
        return ConvergeScopeManager.INSTANCE.limit(scopeToken);
    }

    /**
     * An action supplies its own firm prefix; without one the "firmPrefix" request parameter is
     * used, defaulting to an empty string.
     */
    protected String getFirmPrefix(AbstractBaseAction instance, Map<String, Object> parameter) {
        if (instance != null) {
            return instance.getFirmPrefix();
        } else {
            return XParamUtils.getString("firmPrefix", parameter, "");
        }
    }

    /**
     * Execute converge process in order to update sync counter object and wait till it stops or 60sec is passed
     *
     * @param site
     * @param parameter
     * @return
     * @throws WebOSBOException
     */
    protected final Object converge(SiteDataModel site, Map<String, Object> parameter) throws WebOSBOException {
        // Passes a null action, so user, firm prefix and service name all come from the parameter
        // map.
        return converge(site, (AbstractBaseAction) null, parameter);
    }

    /**
     * Decodes the Base64 "token" parameter into pageTokens, then realigns the stored offsets with
     * the requested page. The decoded form is entries joined by ";", each "key##offset##total";
     * entries with fewer than three parts are skipped. Without a token, pageTokens is left as it
     * is.
     */
    private void pageTokenParser(AbstractBaseAction instance, Map<String, Object> parameter) {
        String tmo = XParamUtils.getString("token", parameter);
        if (StringUtils.hasLength(tmo)) {
            logger.debug("Token : {}", tmo);
            int old = 0;
            String tmt = Base64.decodeToString(tmo);
            logger.debug("Token after decoded : {}", tmt);
            for (String tk : tmt.split(";")) {
                String[] ta = tk.split("##");
                logger.debug("Token {} after splited {}", tk, ta.length);
                if (ta.length < 3) {
                    continue;
                }
                int pa = XParamUtils.getInteger(ta[1]);
                int pb = XParamUtils.getInteger(ta[2]);
                pageTokens.put(ta[0], new int[]{pa, pb});
                logger.debug("Token {} found : {}", ta[0], pageTokens.get(ta[0]));
                // old accumulates the offsets carried by the token, to compare with the start of
                // the requested page.
                old += pageTokens.get(ta[0])[0];
            }
            // Start of the requested page counted in items, e.g. page 2 with limit 10 gives 20.
            int page = getPageNumber(parameter) * getLimit();
            logger.debug("Re-calculation {}", page);
            // When the token's offsets already add up to that start they are kept; otherwise they
            // are recomputed.
            if (old != page) {
                // A page start of zero or less restarts every service from offset 0.
                if (page <= 0) {
                    for (String ao : pageTokens.keySet()) {
                        pageTokens.put(ao, new int[]{0, 0});
                    }
                } else {
                    // Keys are visited in sorted order and each service's total is consumed in
                    // turn until the start is reached. With a/1 total 20, b/1 total 10 and a start
                    // of 25: a/1 becomes [20,20] with sum 20, then b/1 becomes [5,10] because 25 <
                    // 30. With a start of 20 the loop stops after a/1 and b/1 is reset below.
                    List<String> larr = new ArrayList<String>(pageTokens.keySet());
                    Collections.sort(larr);
                    int sum = 0;
                    int ki = 0;
                    while ((sum < page) && (ki < larr.size())) {
                        String k = larr.get(ki);
                        int[] points = pageTokens.get(k);
                        // This service lies wholly before the start, so its offset equals its
                        // total.
                        if (page >= (sum + points[1])) {
                            sum += points[1];
                            pageTokens.put(k, new int[]{points[1], points[1]});
                        } else {
                            // The start falls inside this service, so its offset is the remainder
                            // page - sum.
                            pageTokens.put(k, new int[]{(page - sum), points[1]});
                            sum += points[1];
                        }
                        ki++;
                    }
                    // Services after the stopping point are reset to [0,0], dropping their totals
                    // as well.
                    for (int ro = ki; ro < larr.size(); ro++) {
                        pageTokens.put(larr.get(ro), new int[]{0, 0});
                    }
                }
            }
        }
    }

    /**
     * Serializes pageTokens back into the same "key##offset##total" form joined by ";" and
     * Base64-encodes it; an empty map yields "". Entry order follows HashMap iteration; the parser
     * sums offsets and sorts keys itself, so it does not rely on that order.
     */
    private String pageTokenParser() {
        if (pageTokens.isEmpty()) {
            return "";
        } else {
            String result = "";
            String or = "";
            for (String k : pageTokens.keySet()) {
                int[] points = pageTokens.get(k);
                result += or + k + "##" + points[0] + "##" + points[1];
                or = ";";
            }
            return Base64.encodeToString(result.getBytes());
        }
    }

    /**
     * Execute converge process in order to update sync counter object based on service parameter and wait till it stops or 60sec
     * is passed
     *
     * @param site
     * @param instance
     * @param parameter
     * @return
     * @throws WebOSBOException
     */
    protected final Object converge(SiteDataModel site, AbstractBaseAction instance, Map<String, Object> parameter)
            throws WebOSBOException {
        // A fresh ConvergeScope must be registered before any limit, count or mapreduce call,
        // since all of them look up this scopeToken.
        ConvergeScopeManager.INSTANCE.scope().setItem(scopeToken, new ConvergeScope());
        logger.debug("Site of request : {}", JSONObject.fromObject(site));
        // The page size stored here is read back through getLimit in pageTokenParser and as the
        // item cap at the end.
        ConvergeScopeManager.INSTANCE.limit(scopeToken, getPageSize(parameter));
        pageTokenParser(instance, parameter);
        String firmPrefix = getFirmPrefix(instance, parameter);
        // Kept in the field because serviceBuilder assigns it to the remote services it creates.
        this.firmPrefix = firmPrefix;
        // Empty in mapreduce mode; otherwise names the one service whose items will be returned.
        String service = getConvergeService(instance, parameter);
        logger.debug("Converge on {} service.", service);
        String userContext = getUserContext(instance, parameter);
        String organizationId = getOrganIdByUser(site, userContext, firmPrefix, parameter);
        logger.debug("OrganizationID : {}", organizationId);
        ConvergeDTO core = new ConvergeDTO();
        List<String> srv = new ArrayList<String>();
        for (ConvergeService ser : serviceBuilder(site, organizationId, userContext, parameter)) {
            // Duplicate service names are dropped only when the request sets "mapreduce" to false;
            // by default every built service is started.
            if (!hasMapReduce(parameter) && srv.contains(ser.getName())) {
                continue;
            }
            srv.add(ser.getName());
            logger.debug("Converge {} service is added", ser.getName());
            try {
                // The task receives this object and core's summary, so it can reach the scope
                // counter, the page offsets and the shared summary.
                ConvergeTaskService task =
                        new ConvergeTaskService(userContext, firmPrefix, ser, service, this, core.getSummary(), parameter);
                // The name/organId key is the same one used in pageTokens and in the response
                // token.
                services.put(convergeService(ser.getName(), ser.getOrganId()), task);
                new Thread(task).start();
            } catch (Throwable t) {
                logger.debug("Fail job {}", ser.getName(), t);
            }
        }
        // Polls every 10 ms while the scope counter is above zero and times still accepts the
        // 60,000 ms budget; tasks still running when the loop ends are not awaited, and the merge
        // below uses their state at that moment.
        while ((count() > 0) && ConvergeScopeManager.INSTANCE.times(scopeToken, 60 * 1000)) {
            try {
                // Interruptions are swallowed, so the wait ends only by counter or by time.
                Thread.sleep(10);
            } catch (Throwable t) {
            }
        }
        // Must run before the scope is removed, because it reads mapreduce() from that scope.
        convergeBuilder(instance, core, service, getLimit());
        ConvergeScopeManager.INSTANCE.scope().removeItem(scopeToken);
        return resultMakeup(core);
    }

    /**
     * @link ConvergeDTO objects can be attached to any object here in order to changes response structure.
     *
     * @param source
     * @return
     */
    protected Object resultMakeup(ConvergeDTO source) {
        // Default hook returns the DTO unchanged; subclasses can wrap it to reshape the response.
        return source;
    }

    /**
     * With no registered task, core keeps its initial totals and items; otherwise totals run first
     * because convergeData relies on the token they set.
     */
    private void convergeBuilder(AbstractBaseAction instance, ConvergeDTO source, String convergeService, int packetSize) {
        if (CollectionUtils.isEmpty(services)) {
            logger.debug("convergeDataBuilder has no service!");
            return;
        }
        convergeTotalUpdate(instance, source, convergeService);
        logger.debug("convergeData with {} service has {}", source.getToken(), source.getTotal());
        convergeData(instance, source, packetSize);
    }

    /**
     * Adds one subtotal entry per task (application, key, total as text) and sums all totals into
     * source. The response token is then chosen: in mapreduce mode the encoded pageTokens; with a
     * requested service, that service name; otherwise the key of the task with the largest total,
     * e.g. a/1 with 12 and b/1 with 30 gives b/1, the first one seen winning on a tie.
     */
    private void convergeTotalUpdate(AbstractBaseAction instance, ConvergeDTO source, String convergeService) {
        int max = -1;
        String llc = mapreduce() ? "" : convergeService;
        for (String dt : services.keySet()) {
            ConvergeTaskService service = services.get(dt);
            PairValueDTO sub = new PairValueDTO();
            sub.setName(service.getApplication());
            sub.setUuid(dt);
            sub.setValue("" + service.getTotal());
            source.getSubtotal().add(sub);
            source.setTotal(source.getTotal() + service.getTotal());
            if (mapreduce()) {
                // Records each task's offset and total so the next request can continue from them
                // through the token.
                pageTokens.put(convergeService(service.getName(), service.getOrganId()),
                               new int[]{service.getOffset(), service.getTotal()});
            } else if (!StringUtils.hasLength(convergeService)) {
                if (max < service.getTotal()) {
                    max = service.getTotal();
                    llc = convergeService(service.getName(), service.getOrganId());
                }
            }
        }
        if (mapreduce()) {
            source.setToken(pageTokenParser());
        } else if (StringUtils.hasLength(llc)) {
            source.setToken(llc);
        }
    }

    /**
     * In mapreduce mode items are appended from each stored key, in sorted order, that has a task;
     * otherwise only the task named by the token contributes, and nothing is added if no task has
     * that key.
     */
    private void convergeData(AbstractBaseAction instance, ConvergeDTO source, int packetSize) {
        if (mapreduce()) {
            List<String> larr = new ArrayList<String>(pageTokens.keySet());
            Collections.sort(larr);
            for (String lu : larr) {
                if (services.containsKey(lu)) {
                    convergeData(source, services.get(lu).serviceResult(), packetSize);
                }
            }
        } else if (services.containsKey(source.getToken())) {
            convergeData(source, services.get(source.getToken()).serviceResult(), packetSize);
        }
    }

    /**
     * A packetSize of zero or less appends everything; otherwise the item list is capped at
     * packetSize across calls. With packetSize 10, 7 items already present and 5 new ones, 3 are
     * added; a full list takes none.
     */
    private void convergeData(ConvergeDTO source, List<JSONObject> data, int packetSize) {
        if (packetSize <= 0) {
            source.getItems().addAll(data);
        } else {
            int index = source.getItems().size();
            if (packetSize <= index) {
                return;
            }
            for (JSONObject sd : data) {
                source.getItems().add(sd);
                index++;
                if (packetSize <= index) {
                    return;
                }
            }
        }
    }

    /**
     * Get name of converge service if any if {@link #mapreduce()} is ruled off
     *
     * @param parameter
     * @return
     */
    public final String getConvergeService(AbstractBaseAction instance, Map<String, Object> parameter) {
        return mapreduce() ? "" : XParamUtils.getString("service", parameter);
    }

    /**
     * Is converge service found it on remote node?
     *
     * @param service
     * @return
     */
    public final boolean remoteInvoke(ConvergeService service) {
        // Compares the service name with this node's own URI built from domain path and web
        // context: an equal or empty name counts as local, and any other name is remote only if it
        // contains "://" after its first character.
        String local =
                PageUtil.uriBuilder(WebContext.INSTANCE.cache().getDomainPath(), WebContext.INSTANCE.cache().getWebContext());
        if (StringUtils.hasLength(service.getName())) {
            if (local.equals(service.getName())) {
                return false;
            } else {
                return service.getName().indexOf("://") > 0;
            }
        }
        return false;
    }

    /**
     * Build page token for converge services
     *
     * @param service
     * @param organId
     * @return
     */
    public final String convergeService(String service, String organId) {
        // Joins with "/", e.g. svc and org1 give svc/org1; this is the key for services,
        // pageTokens and the response token.
        return service + "/" + organId;
    }

    /**
     * Offset stored for that service in pageTokens, or 0 when there is no token entry for it.
     */
    public final int getPage(String service, String organId) {
        if (pageTokens.isEmpty()) {
            return 0;
        } else {
            String token = convergeService(service, organId);
            if (pageTokens.containsKey(token)) {
                return pageTokens.get(token)[0];
            }
        }
        return 0;
    }

    /**
     * Get whether or not map reduce is defined for this
     *
     * @param parameter
     * @return
     */
    protected final boolean hasMapReduce(Map<String, Object> parameter) {
        // Defaults to true when the parameter is absent.
        return XParamUtils.getBoolean("mapreduce", parameter, true);
    }

    /**
     * Get converge service type
     *
     * @param parameter
     * @return
     */
    protected abstract String convergeType(Map<String, Object> parameter);

    /**
     * Build service array list
     *
     * @param site
     * @param organiId
     * @param userContext
     * @return
     * @throws WebOSBOException
     */
    protected List<ConvergeService> serviceBuilder(SiteDataModel site, String organiId, String userContext,
                                                   Map<String, Object> parameter) throws WebOSBOException {
        // Two sources feed the list: cached services of the requested type, then the user's app
        // redirects not already covered by a cached application name. An empty type yields an
        // empty list.
        List<ConvergeService> services = new ArrayList<ConvergeService>();
        String ctype = convergeType(parameter);
        if (StringUtils.hasLength(ctype)) {
            List<String> sources = new ArrayList<String>();
            if (ConvergeServiceManager.INSTANCE.services().cacheSize() > 0) {
                for (String ls : ConvergeServiceManager.INSTANCE.services().getKeys()) {
                    ConvergeService tq = ConvergeServiceManager.INSTANCE.services().getItem(ls);
                    // Takes cached services of the matching type; organiId is set on a copy for this
                    // request, so concurrent requests of other organizations keep their own.
                    if (tq.getType().equals(ctype)) {
                        // The constructor takes no inherit flag, so it is read before copying and
                        // set again afterwards.
                        boolean inherit = tq.isInherit();
                        tq = new ConvergeService(tq.getApplication(), tq.getType(), tq.getName(), tq.getClazz(),
                                tq.getPage(), tq.isMaster(), tq.getRole(), tq.getPermission());
                        tq.setInherit(inherit);
                        tq.setOrganId(organiId);
                        services.add(tq);
                        sources.add(tq.getApplication());
                        logger.debug("Service {} is added from local!", tq.getName());
                    }
                }
            }
            AccountBO acb = WebContext.INSTANCE.cache().getBean(AccountBO.class);
            List<AppRedirect> redi = acb.queryAppByUsername(site, organiId, userContext, ctype);
            if (!CollectionUtils.isEmpty(redi)) {
                for (AppRedirect as : redi) {
                    logger.debug("App redirect {} is checking...", as.getAppname());
                    // Community apps are skipped and never added as remote services.
                    if (as.isCommunity()) {
                        continue;
                    }
                    // Cached services take precedence: a redirect whose app name already came from
                    // the cache is ignored.
                    if (!sources.contains(as.getAppname())) {
                        // Both firm context and domain are needed to build the remote URI that
                        // serves as the service name.
                        if (StringUtils.hasLength(as.getFirmContext()) && StringUtils.hasLength(as.getDomain())) {
                            ConvergeService tq =
                                    new ConvergeService(as.getAppname(), ctype, PageUtil.uriBuilder(as.getDomain(), as
                                            .getFirmContext()), null, "", false, "", "");
                            tq.setOrganId(organiId);
                            // Uses the firm prefix that converge stored before calling this
                            // method.
                            tq.setFirmPrefix(firmPrefix);
                            services.add(tq);
                            logger.debug("Service {} is added from remote!", as.getAppname());
                        }
                    }
                }
            }
        }
        return services;
    }

    /**
     * Get current user context login id
     *
     * @param parameter
     * @return
     */
    protected String getUserContext(AbstractBaseAction instance, Map<String, Object> parameter) {
        // With an action the logged-in principal is used; otherwise the "username" parameter.
        if (instance != null) {
            return SecurityUtil.getPrincipal();
        } else {
            return XParamUtils.getString("username", parameter);
        }
    }

    /**
     * Get organization Id by current user
     *
     * @param site
     * @param userContext
     * @param firmPrefix
     * @return
     */
    protected String getOrganIdByUser(SiteDataModel site, String userContext, String firmPrefix, Map<String, Object> parameter) {
        // The organization resolved from firm prefix and user wins; when it is missing or has no
        // id, the site's own organization is used.
        OrganizationDTO dto = ConfigureLoader.INSTANCE.ini().getServiceContext().organization(firmPrefix, userContext);
        return ((dto == null) || (!StringUtils.hasLength(dto.getOrganId()))) ? site.getOrganiId() : dto.getOrganId();
    }
}
