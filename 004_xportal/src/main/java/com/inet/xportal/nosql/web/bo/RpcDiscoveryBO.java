/*
 * Routes a named service method call either to a bean in this process or to a remote JSON-RPC
 * endpoint found through the lotus proxy discovery. Each invoke overload calls the local bean only
 * when the application is local and the service/method key is registered in
 * DiscoveryServiceManager; otherwise removeInvoke asks discovery for the target's firm context,
 * domain and role. A result with a role goes through secureInvoke, which requires a logged-in
 * principal and sends a credentials map, while a result without one goes through unsecureInvoke.
 * Both remote paths take a host from balancer and drop that host from LoadBalancer when the call
 * fails with a URL, JSON-RPC or HTTP error.
 */
package com.inet.xportal.nosql.web.bo;

import com.googlecode.jsonrpc4j.JsonRpcClientException;
import com.googlecode.jsonrpc4j.ProxyUtil;
import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.util.DiscoveryUtil;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cluster.LoadBalancer;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DiscoveryContext;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.data.RpcParamObject;
import com.inet.xportal.web.jsonrpc.CloudRpcHttpClient;
import com.inet.xportal.web.jsonrpc.discovery.DiscoveryRpcSecure;
import com.inet.xportal.web.jsonrpc.discovery.DiscoveryRpcService;
import com.inet.xportal.web.jsonrpc.discovery.RpcDiscoveryAction;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.RpcJsonUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.Default;
import javax.inject.Named;

import org.apache.http.HttpException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injectable as the default bean and by name; the five-argument invoke inherited from
 * RpcDiscoveryAction is overridden here as final.
 */
@Default
@Named("RpcDiscoveryBO")
public class RpcDiscoveryBO extends RpcDiscoveryAction {

    private final static Logger logger = LoggerFactory.getLogger(RpcDiscoveryBO.class);

    /**
     * Uses the cached web context as the firm context, so callers within the current site need not
     * pass one.
     */
    public Object invoke(String application, String service, String method, Object[] args) throws Exception {
        return invoke(WebContext.INSTANCE.cache().getWebContext(), application, service, method, args);
    }

    @Override
    public final Object invoke(String context, String application, String service, String method, Object[] args) throws Exception {
        // Both conditions must hold for a local call: a local application whose service/method key
        // is not registered still goes to the remote path.
        String keyBuilder = DiscoveryServiceManager.INSTANCE.keyBuilder(service, method);
        if (WebContext.INSTANCE.cache().localApplication(application) && DiscoveryServiceManager.INSTANCE.services().contains(keyBuilder)) {
            // The registry entry is an ExposeMethod, which supplies the role, service type name
            // and callback that localInvoke needs.
            return localInvoke((ExposeMethod) DiscoveryServiceManager.INSTANCE.services().getItem(keyBuilder), context, application, service, method, args);
        } else {
            return removeInvoke(context, application, service, method, args);
        }
    }

    /**
     * Same as the four-argument invoke, but a credentials map is forwarded; only the remote path
     * uses it.
     */
    public final Object invoke(String application, String service, String method, Map<String, String> authenticated, Object[] args) throws Exception {
        return invoke(WebContext.INSTANCE.cache().getWebContext(), application, service, method, authenticated, args);
    }

    /**
     * Returns a map holding "apikey" and "seckey" only when the lotus proxy returns a pair with
     * both values non-empty, and an empty map otherwise. That shape matches the check in the
     * credentials overload of secureInvoke, which sends a map holding both keys as is instead of
     * filling it from the principal.
     */
    public final Map<String, String> clientKey(String context, String application) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        ClientPairKey pairKey = SiteProfileUtil.lotusProxy().userApiKey(application, context, WebContext.INSTANCE.cache().getCloudDomain());
        if (pairKey != null && StringUtils.hasLength(pairKey.getApikey()) && StringUtils.hasLength(pairKey.getSecretkey())) {
            map.put("apikey", pairKey.getApikey());
            map.put("seckey", pairKey.getSecretkey());
        }
        return map;
    }

    /**
     * As the context overload without credentials, except that the authenticated map reaches
     * removeInvoke; a local call ignores it.
     */
    public final Object invoke(String context, String application, String service, String method, Map<String, String> authenticated, Object[] args) throws Exception {
        String keyBuilder = DiscoveryServiceManager.INSTANCE.keyBuilder(service, method);
        if (WebContext.INSTANCE.cache().localApplication(application) && DiscoveryServiceManager.INSTANCE.services().contains(keyBuilder)) {
            return localInvoke((ExposeMethod) DiscoveryServiceManager.INSTANCE.services().getItem(keyBuilder), context, application, service, method, args);
        } else {
            return removeInvoke(context, application, service, method, authenticated, args);
        }
    }

    /**
     * Calls back into invoke using the discovery context's firm prefix as the context and its
     * application as the target.
     */
    public Object callback(DiscoveryContext context, String service, String method, Object[] args) throws Exception {
        return invoke(context.getFirmPrefix(), context.getApplication(), service, method, args);
    }

    public Object callback(DiscoveryContext context, String service, String method, Map<String, String> authenticated, Object[] args) throws Exception {
        return invoke(context.getFirmPrefix(), context.getApplication(), service, method, authenticated, args);
    }

    /**
     * When the exposed method has a role, the current subject must hold it in the "smartcloud"
     * scope, checked under the caller's context if the method inherits and under the local web
     * context otherwise; a missing role throws UnauthorizedException. The bean is then looked up
     * by service name and the loaded service type, and the method is run by name with parameters
     * built by DiscoveryUtil.paramBuilder.
     */
    public final Object localInvoke(ExposeMethod expose, String context, String application, String service, String method, Object[] args) throws Exception {
        if (StringUtils.hasLength(expose.getRole())) {
            if (!SecurityUtil.matchedRoles(SecurityUtil.getSubject(), "smartcloud",
                    expose.isInherit() ? context : WebContext.INSTANCE.cache().getWebContext(), new String[]{expose.getRole()})) {
                logger.warn("The request is not authenticated with {} role", expose.getRole());
                throw new UnauthorizedException("Access denied!");
            }
        }
        Class<?> serviceType = ClassUtils.forName(expose.getServiceType());
        Object serviceBean = WebContext.INSTANCE.cache().getBean(service, serviceType);
        if (serviceBean != null) {
            return ClazzUtils.methodExecute(serviceBean, method,
                    DiscoveryUtil.paramBuilder(application, context, expose.getCallback(), args));
        }
        // Returned when no bean matches; callers cannot tell this apart from a method that itself
        // returns null.
        return null;
    }

    /**
     * Builds an AppRedirect from the application, cloud domain and the organization id of the
     * context, then asks discovery where the service/method lives. A null result, or one with an
     * empty firm context or domain, yields null rather than an exception, while an exception from
     * the discovery call itself propagates.
     */
    public final Object removeInvoke(String context, String application, String service, String method, Object[] args) throws Exception {
        AppRedirect redirect = new AppRedirect();
        redirect.setAppname(application);
        redirect.setCloudDomain(WebContext.INSTANCE.cache().getCloudDomain());
        redirect.setOrganId(OrganizationManager.INSTANCE.getOrganId(context));

        DiscoveryDTO discovery = SiteProfileUtil.lotusProxy().discovery(redirect, service, method);
        if (discovery != null && StringUtils.hasLength(discovery.getFirmContext()) && StringUtils.hasLength(discovery.getDomain())) {
            if (StringUtils.hasLength(discovery.getRole())) {
                return secureInvoke(discovery, application, service, method, context, args);
            } else {
                return unsecureInvoke(discovery, application, service, method, context, args);
            }
        }
        return null;
    }

    /**
     * Unlike the overload without credentials, a failed discovery call is caught and logged, so it
     * also ends in null; a role-bound target receives the caller's authenticated map.
     */
    protected final Object removeInvoke(String context, String application, String service, String method, Map<String, String> authenticated, Object[] args) throws Exception {
        AppRedirect redirect = new AppRedirect();
        redirect.setAppname(application);
        redirect.setCloudDomain(WebContext.INSTANCE.cache().getCloudDomain());
        redirect.setOrganId(OrganizationManager.INSTANCE.getOrganId(context));

        DiscoveryDTO discovery = null;
        try {
            discovery = SiteProfileUtil.lotusProxy().discovery(redirect, service, method);
        } catch (Throwable e) {
            logger.warn("Proxy load fail.", e);
        }
        if (discovery != null && StringUtils.hasLength(discovery.getFirmContext()) && StringUtils.hasLength(discovery.getDomain())) {
            if (StringUtils.hasLength(discovery.getRole())) {
                return secureInvoke(discovery, application, service, method, context, authenticated, args);
            } else {
                return unsecureInvoke(discovery, application, service, method, context, args);
            }
        }
        return null;
    }

    /**
     * The endpoint is the balancer host, the firm context, "smartcloud" and "rpcexposeapi", and
     * the client gets an empty map. Arguments are wrapped in RpcParamObject and turned into bytes
     * by TrippleDesManager, and the reply goes through RpcJsonUtil.rpc2File together with the host
     * plus firm-context base URI.
     */
    protected final Object unsecureInvoke(DiscoveryDTO discovery, String application, String service, String method, String context, Object[] args) throws Exception {
        String balancer = balancer(discovery.getDomain(), application);
        logger.debug("Discovery {} found balancer {}", discovery.getDomain(), balancer);
        String url = PageUtil.uriBuilder(balancer, discovery.getFirmContext(), "smartcloud", "rpcexposeapi");
        logger.debug("Discovery method {} found {}", method, url);
        try {
            DiscoveryRpcService jsonrpc = ProxyUtil.createClientProxy(RpcDiscoveryBO.class.getClassLoader(), DiscoveryRpcService.class,
                    new CloudRpcHttpClient(new URL(url), new HashMap<String, String>()));
            return RpcJsonUtil.rpc2File(PageUtil.uriBuilder(balancer, discovery.getFirmContext()),
                    jsonrpc.invoke(application, service, method, context,
                            TrippleDesManager.INSTANCE.message2Bytes(new RpcParamObject(args))));
        } catch (MalformedURLException e) {
            // Each of the three handled failures removes the host from LoadBalancer, so the next
            // balancer call for this cluster and application can pick another, then rethrows; any
            // other exception leaves the host listed.
            LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
            logger.warn("Host {} is not found! Remove from cached.", balancer, e);
            throw e;
        } catch (JsonRpcClientException e) {
            LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
            logger.warn("Host {} is not found! Remove from cached.", balancer, e);
            throw e;
        } catch (HttpException e) {
            LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
            logger.warn("Host {} is not found! Remove from cached.", balancer, e);
            throw e;
        }
    }

    /**
     * Requires a non-empty principal: a fresh map is filled by DiscoveryUtil.secureInvoke from the
     * principal and the firm context, and the call then goes through the credentials overload.
     * With no principal it throws UnauthorizedException before any host is chosen.
     */
    protected final Object secureInvoke(DiscoveryDTO discovery, String application, String service, String method, String context, Object[] args) throws Exception {
        Map<String, String> authenticated = new HashMap<String, String>();
        logger.debug("[secureInvoke] Service required {} role of {} user", discovery.getRole(), SecurityUtil.getPrincipal());
        if (StringUtils.hasLength(SecurityUtil.getPrincipal())) {
            DiscoveryUtil.secureInvoke(SecurityUtil.getPrincipal(), discovery.getFirmContext(), authenticated);
            return secureInvoke(discovery, application, service, method, context, authenticated, args);
        } else {
            logger.warn("The request is not authenticated with {} role", discovery.getRole());
            throw new UnauthorizedException("Access denied!");
        }
    }

    /**
     * Targets "rpcexposesecure" and still requires a principal even when the caller supplies keys.
     * A map holding both "apikey" and "seckey" only gains "__csrf_prevent" set to the firm
     * context; any other map is filled by DiscoveryUtil.secureInvoke. The map is passed to
     * CloudRpcHttpClient, and its failure handling matches unsecureInvoke.
     */
    protected final Object secureInvoke(DiscoveryDTO discovery, String application, String service, String method, String context, Map<String, String> authenticated, Object[] args) throws Exception {
        String balancer = balancer(discovery.getDomain(), application);
        logger.debug("Discovery {} found balancer {}", discovery.getDomain(), balancer);
        String url = PageUtil.uriBuilder(balancer, discovery.getFirmContext(), "smartcloud", "rpcexposesecure");
        logger.debug("[secureInvoke] Service required {} role of {} endpoint", discovery.getRole(), url);
        if (StringUtils.hasLength(SecurityUtil.getPrincipal())) {
            if (authenticated.containsKey("apikey") && authenticated.containsKey("seckey")) {
                // The caller's map is changed in place, so a map reused across calls keeps this
                // entry.
                authenticated.put("__csrf_prevent", discovery.getFirmContext());
            } else {
                DiscoveryUtil.secureInvoke(SecurityUtil.getPrincipal(), discovery.getFirmContext(), authenticated);
            }
            logger.debug("Discovery application {} found {}", application, url);
            try {
                DiscoveryRpcSecure jsonrpc = ProxyUtil.createClientProxy(RpcDiscoveryBO.class.getClassLoader(), DiscoveryRpcSecure.class,
                        new CloudRpcHttpClient(new URL(url), authenticated));
                logger.debug("DiscoveryRpcSecure {} found : {}", context, jsonrpc);
                return RpcJsonUtil.rpc2File(PageUtil.uriBuilder(balancer, discovery.getFirmContext()),
                        jsonrpc.invoke(application, service, method, context,
                                TrippleDesManager.INSTANCE.message2Bytes(new RpcParamObject(args))));
            } catch (MalformedURLException e) {
                LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
                logger.warn("Host {} is not found! Remove from cached.", balancer, e);
                throw e;
            } catch (JsonRpcClientException e) {
                LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
                logger.warn("Host {} is not found! Remove from cached.", balancer, e);
                throw e;
            } catch (HttpException e) {
                LoadBalancer.INSTANCE.removeHost(discovery.getDomain(), application, balancer);
                logger.warn("Host {} is not found! Remove from cached.", balancer, e);
                throw e;
            }
        } else {
            logger.warn("The request is not authenticated with {} role", discovery.getRole());
            throw new UnauthorizedException("Access denied!");
        }
    }

    /**
     * The host list for a cluster and application is filled only when LoadBalancer has no entry
     * for its key: the lotus proxy lists the application's hosts, and each one except this node's
     * broadcast host is added. For hosts [a, b, self] with broadcast host self, only a and b are
     * added. Any failure during that lookup becomes UnauthorizedException, and the host is finally
     * chosen by LoadBalancer.balanceHost.
     */
    public final String balancer(String cluster, String application) throws Exception {
        String balancerKey = LoadBalancer.INSTANCE.balanceKey(cluster, application);
        if (!LoadBalancer.INSTANCE.balancer().contains(balancerKey)) {
            try {
                List<String> cproxy = SiteProfileUtil.lotusProxy().queryBalancer(application);
                if (!CollectionUtils.isEmpty(cproxy)) {
                    String broadcastHost = SiteProfileUtil.broadcast();
                    for (String host : cproxy) {
                        // the local broadcast host is skipped
                        if (!host.equals(broadcastHost)) {
                            LoadBalancer.INSTANCE.addHost(cluster, application, host);
                        }
                    }
                }
            } catch (Throwable t) {
                logger.warn("The request is not reached to {} host", cluster);
                throw new UnauthorizedException("Access denied!");
            }
        }
        return LoadBalancer.INSTANCE.balanceHost(cluster, application);
    }
}
