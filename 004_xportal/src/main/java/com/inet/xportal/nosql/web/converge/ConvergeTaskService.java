/*
 * Runs one converge service query for a user and collects the mapped results. The query goes
 * either by JSON-RPC to a remote node or to a locally registered data service bean. The
 * constructor increments the shared ConvergeAbstraction counter and run decrements it in finally,
 * so each constructed task must be run exactly once to keep the counter balanced. Request params
 * are copied and paged by resizeParamater, results go through MapReduceUtil.mapreduce with the
 * summary and are tagged with origin fields. Callers read serviceResult, total and offset after
 * run. Failures are logged, leaving the results empty or partial.
 */
package com.inet.xportal.nosql.web.converge;

import com.googlecode.jsonrpc4j.ProxyUtil;
import com.inet.xportal.nosql.web.converge.dataservice.ConvergeAbstraction;
import com.inet.xportal.nosql.web.convergerpc.ConvergeRpcSecure;
import com.inet.xportal.nosql.web.convergerpc.ConvergeRpcService;
import com.inet.xportal.nosql.web.data.ConvergeParamDTO;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.nosql.web.util.DiscoveryUtil;
import com.inet.xportal.nosql.web.util.MapReduceUtil;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.jsonrpc.CloudRpcHttpClient;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable task that collects results from a converge service, 
 * either by a remote RPC call or by local execution.
 *
 */
public class ConvergeTaskService implements Runnable {

    private static final Logger           logger = LoggerFactory.getLogger(ConvergeTaskService.class);

    /**
     * Empty or null means no authenticated user; remoteConverge then refuses services that require
     * a role.
     */
    private final String                  username;

    /**
     * Used as the fallback firm for remote calls, in the result domain URI, and as the role scope
     * when the converge service inherits roles.
     */
    private final String                  firmPrefix;

    private final String                  application;

    /**
     * Shared across tasks; supplies the call counter, the page limit and offsets, the remote/local
     * decision, and the mapping used on results.
     */
    private final ConvergeAbstraction     service;

    private final JSONObject              summary;

    /**
     * The caller's request params; they are never modified here because resizeParamater works on a
     * copy.
     */
    private final Map<String, Object>     params;

    private final ConvergeService         converge;

    /**
     * Name of the service the caller is paging through. When empty, the offset comes from
     * service.getPage instead of the page number.
     */
    private final String                  convergeService;

    /**
     * Stores the converge result associated with this execution of the service
     */
    private final List<JSONObject>        serviceResult = new ArrayList<JSONObject>();

    //    total results reported by the converge service
    private int                           total         = 0;

    /**
     * Set by resizeParamater during run, so it stays 0 until run has executed.
     */
    private int                           offset        = 0;

    /**
     * converge is dereferenced here, so it must not be null even though run checks it again.
     */
    public ConvergeTaskService(final String username, final String firmPrefix, final ConvergeService converge, final String convergeService, final ConvergeAbstraction service, final JSONObject summary, final Map<String, Object> params) {
        this.username = username;
        this.firmPrefix = firmPrefix;
        this.convergeService = convergeService;
        this.converge = converge;
        this.service = service;
        this.summary = summary;
        this.params = params;
        this.application = converge.getApplication();
        this.service.inc();
    }

    /**
     * Returns the live list filled during run, not a copy.
     */
    public List<JSONObject> serviceResult() {
        return serviceResult;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public String getApplication() {
        return application;
    }

    public String getOrganId() {
        return converge.getOrganId();
    }

    public String getName() {
        return converge.getName();
    }

    /**
     * Three cases. If convergeService names this service, offset is pageNumber times the limit:
     * page 2 with limit 10 gives pageOffset 20. If it names another service, this one is asked for
     * a single item from the first page. With no convergeService, the offset stored in service for
     * this name and organ is used.
     */
    private Map<String, Object> resizeParamater() {
        final Map<String, Object> instance = new HashMap<String, Object>(params);
        if (StringUtils.hasLength(convergeService)) {
            if (convergeService.equals(service.convergeService(getName(), getOrganId()))) {
                offset = XParamUtils.getPageNumber(instance, 0) * service.getLimit();
                instance.put("pageOffset", offset);
            } else {
                instance.put("pageSize", 1);
                instance.put("pageOffset", 0);
                instance.put("pageNumber", 0);
                offset = 0;

            }
        } else {
            offset = service.getPage(getName(), getOrganId());
            instance.put("pageOffset", offset);
        }
        return instance;
    }

    @Override
    public void run() {
        try {
            if (converge != null) {
                if (service.remoteInvoke(converge)) {
                    logger.debug("Converge {} remote is executing...", getName());
                    ConvergeSearchDTO<JSONObject> result = remoteConverge(new ConvergeParamDTO(resizeParamater()));
                    // A null result or a total of zero leaves total at 0 and no results.
                    if (result != null && result.getTotal() > 0) {
                        total = result.getTotal();
                        logger.debug("Result {} found: {}", total, result.getItems());
                        //   mapReduce data
                        final String domain = StringUtils.hasLength(getOrganId()) && getOrganId().equals(result.getOrganId()) ? PageUtil.uriBuilder(getName(), "smartcloud") : PageUtil.uriBuilder(getName(), firmPrefix);
                        for (final JSONObject data : MapReduceUtil.mapreduce(service, summary, result.getItems())) {
                            // Each item is tagged in its own try, so one failing item is skipped
                            // without dropping the rest.
                            try {
                                data.put("_service", getName());
                                data.put("_domain", domain);
                                data.put("_application", application);
                                serviceResult.add(data);
                            } catch (Throwable th) {
                                logger.warn("Makeup fail :{}", data, th);
                            }
                        }
                    }
                } else {
                    logger.debug("Converge {} local is executing...", getName());
                    // Throws UnauthorizedException when the subject lacks the role; the catch
                    // below only logs it, so the task simply yields no results.
                    roleRequired(firmPrefix, converge);
                    converge(localExecute(getOrganId(), new ConvergeParamDTO(resizeParamater()), converge.getType()));
                }
            }
        } catch (Throwable th) {
            logger.warn("Service executed fail!", th);
        } finally {
            // Runs on every path, including early failures, to match the increment done in the
            // constructor.
            service.dec();
        }
    }

    /**
     * Role-protected services need a username; they are called on the rpconvergesecure endpoint
     * with headers filled by DiscoveryUtil.secureInvoke. Other services use rpconvergeapi with no
     * headers. Params are encrypted to bytes by TrippleDesManager before sending. The converge
     * entry's own firm prefix wins over the task's. Every exception, including the unauthorized
     * one, is caught and turned into an empty DTO.
     */
    private ConvergeSearchDTO<JSONObject> remoteConverge(final ConvergeParamDTO paramDTO) {
        try {
            final String serviceRpc = PageUtil.uriBuilder(getName(), "smartcloud");
            String firm = StringUtils.hasLength(converge.getFirmPrefix()) ? converge.getFirmPrefix() : firmPrefix;
            logger.debug("Remote converge by organId {} to service {}", getOrganId(), serviceRpc);
            if (StringUtils.hasLength(converge.getRole())) {
                if (!StringUtils.hasLength(username)) {
                    logger.warn("The request is not authenticated with {} role", converge.getRole());
                    throw new UnauthorizedException("Access denied!");
                }
                final Map<String, String> headers = new HashMap<String, String>();
                DiscoveryUtil.secureInvoke(username, firmPrefix, headers);
                String secureUrl = PageUtil.uriBuilder(serviceRpc, "rpconvergesecure");
                ConvergeRpcSecure convergeSercure = ProxyUtil.createClientProxy(ConvergeTaskService.class.getClassLoader(), ConvergeRpcSecure.class, new CloudRpcHttpClient(new URL(secureUrl), headers));
                logger.debug("Converge {} found {} of " + firm, secureUrl, convergeSercure);
                return convergeSercure.invoke(converge.getType(), firm, TrippleDesManager.INSTANCE.message2Bytes(paramDTO));
            } else {
                String apiUrl = PageUtil.uriBuilder(serviceRpc, "rpconvergeapi");
                ConvergeRpcService convergeApi = ProxyUtil.createClientProxy(ConvergeTaskService.class.getClassLoader(), ConvergeRpcService.class, new CloudRpcHttpClient(new URL(apiUrl), new HashMap<String, String>()));
                logger.debug("Converge {} found {} of " + firm, apiUrl, convergeApi);
                return convergeApi.invoke(converge.getType(), firm, TrippleDesManager.INSTANCE.message2Bytes(paramDTO));
            }
        } catch (Throwable th) {
            logger.warn("remoteConverge fail!", th);
        }
        return new ConvergeSearchDTO<>();
    }

    /**
     * Returns the first page service matching converge.getPage(), or an empty string when no page
     * is set or nothing matches.
     */
    private String pageService() {
        String pageService = StringUtils.EMPTY_STRING;
        //   filter by page
        if (StringUtils.hasLength(converge.getPage())) {
            final List<String> pages = SiteProfileUtil.pageService(StringUtils.EMPTY_STRING, converge.getPage());
            //  find page match
            if (!CollectionUtils.isEmpty(pages)) {
                pageService = pages.get(0);
            }
        }
        return pageService;
    }

    /**
     * Unlike the remote path, total is taken from SearchDTOUtil.converge even when no results were
     * produced, and no _domain tag is added.
     */
    private void converge(final Object obj) {
        final List<JSONObject> results = new ArrayList<JSONObject>();
        total = SearchDTOUtil.converge(application, pageService(), results, obj);
        if (results.size() > 0) {
            final List<JSONObject> tmps = MapReduceUtil.mapreduce(service, summary, results);
            for (final JSONObject json : tmps) {
                json.put("_service", getName());
                json.put("_application", application);
            }
            serviceResult.addAll(tmps);
        }
    }

    /**
     * <p>
     *     Check role required
     * </p>
     * @param firmPrefix
     * @param converge
     * @throws Exception
     */
    public static void roleRequired(final String firmPrefix, final ConvergeService converge) throws Exception {
        // The role is checked in the "smartcloud" scope against firmPrefix when the service
        // inherits roles, otherwise against the current web context.
        if (StringUtils.hasLength(converge.getRole())) {
            //  Check role required
            if (!SecurityUtil.matchedRoles(SecurityUtil.getSubject(), "smartcloud", converge.isInherit() ? firmPrefix : WebContext.INSTANCE.cache().getWebContext(), new String[] { converge.getRole() })) {
                logger.warn("The request is not authenticated with {} role", converge.getRole());
                throw new UnauthorizedException("Access denied!");
            }
        }
    }

    /**
     * execute local
     * @param organId
     * @param paramDTO
     * @param convergeType
     * @return
     * @throws Exception
     */
    public static Object localExecute(final String organId, final ConvergeParamDTO paramDTO, final String convergeType) throws Exception {
        // Scans the registered converge services in key order. The first one whose type matches is
        // executed, and null is returned when none matches.
        for (final String key : (Set<String>) (Set<?>) ConvergeServiceManager.INSTANCE.services().getKeys()) {
            final ConvergeService converge = ConvergeServiceManager.INSTANCE.services().getItem(key);
            if (converge.getType().equals(convergeType)) {
                return taskExecute(organId, paramDTO, converge);
            }
        }
        return null;
    }

    /**
     * execute
     * @param organId
     * @param paramDTO
     * @param converge
     * @return
     * @throws Exception
     */
    public static Object taskExecute(final String organId, final ConvergeParamDTO paramDTO, final ConvergeService converge) throws Exception {
        logger.debug("taskExecute {} bean with type : {}", converge.getApplication(), converge.getType());
        // The bean is looked up by the configured class; if the cache has none, null is returned
        // instead of a result.
        final DataServiceMarker dataService = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(converge.getClazz());
        logger.debug("Converge {} bean load {}", converge.getType(), dataService);
        if (dataService != null) {
            logger.debug("Converge {} from {} is executing ...", organId, converge.getName());
            return dataService.convergeService(converge.getType(), organId, paramDTO.getParams());
        }
        return null;
    }
}
