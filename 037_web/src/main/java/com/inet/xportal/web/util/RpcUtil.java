/*
 * Builds JSON-RPC client proxies for a service interface, sending calls through CloudRpcHttpClient
 * to the given host URL. The four-argument form adds key headers when both keys are present and
 * otherwise falls back to the plain form.
 */
package com.inet.xportal.web.util;

import com.googlecode.jsonrpc4j.ProxyUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.jsonrpc.CloudRpcHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public class RpcUtil {

    public static <T> T rpcInvoke(Class<T> api, String host) throws MalformedURLException {
        return ProxyUtil
                       .createClientProxy(RpcUtil.class.getClassLoader(), api, new CloudRpcHttpClient(new URL(host)));
    }

    public static <T> T rpcInvoke(Class<T> api, String apikey, String seckey, String host) throws MalformedURLException {
        // Both keys must be non-empty; if either is null or empty, the proxy is built with no
        // headers at all.
        if (StringUtils.hasLength(apikey) && StringUtils.hasLength(seckey)) {
            final Map<String, String> header = new HashMap<String, String>();
            header.put("apikey", apikey);
            header.put("seckey", seckey);
            // The CSRF header carries the current web context value from the WebContext cache.
            header.put("__csrf_prevent", WebContext.INSTANCE.cache().getWebContext());
            return ProxyUtil.createClientProxy(RpcUtil.class.getClassLoader(), api,
                new CloudRpcHttpClient(new URL(host), header));
        }
        return rpcInvoke(api, host);
    }
}
