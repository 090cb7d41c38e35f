/*
 * Scans the given class path URLs at start-up for JSON-RPC service interfaces, their
 * implementations and annotated JSON servlets, records each under a "/smartcloud" path, and
 * registers servlets for them with the container. Each cached entry is a class array: interface
 * first, implementation second, plus a Spring stereotype when the implementation carries one. Each
 * path is also recorded as exclusive, either literally or as an Ant pattern, and exclusive()
 * answers whether a request path is one of them. Roles from the annotations become page security
 * rules for the "smartcloud" site.
 */
package com.inet.xportal.web.cache;

import com.googlecode.jsonrpc4j.JsonRpcService;
import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.web.annotation.XPortalPathSecured;
import com.inet.xportal.web.annotation.XPortalWebServlet;
import com.inet.xportal.web.jsonrpc.JsonRpcServletService;
import com.inet.xportal.web.jsonrpc.service.JsonRpcServiceAbstraction;
import com.inet.xportal.web.jsonservlet.ServletJsonAbstraction;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.PageUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

public enum JsonRpcManager {

	INSTANCE();

	public class JsonRpcCacheManager extends MemoryCacheManager<Class<?>[]> {

		private final AntPathMatcher path = new AntPathMatcher();

		private JsonRpcCacheManager() {
			super();
		}

		private final ConcurrentMap<String, Boolean> exclusivePaths = new ConcurrentHashMap<>();

		private boolean rpcEnabled = false;

		public boolean exclusive(final String uri) {
			if (exclusivePaths.containsKey(uri))
				return true;
			for (final String key : exclusivePaths.keySet())
				if (path.match(key, uri))
					return true;
			return false;
		}
	}

	private final JsonRpcCacheManager instance = new JsonRpcCacheManager();

	public JsonRpcCacheManager rpc() {
		return this.instance;
	}

	public Class<?>[] get(final String uri) {
		return rpc().getItem(uri);
	}

	public boolean enabled() {
		return rpc().rpcEnabled;
	}

	@SuppressWarnings("unchecked")
	public void register(final ServletContext ctx, final URL[] urls) throws Exception {
		// Cleared first, so the flag stays false unless the RPC servlet is registered below.
		rpc().rpcEnabled = false;
		final HashMap<String, ?> classes = AnnotationUtil
				.classFinder(urls, JsonRpcService.class.getName());
		final HashMap<String, ?> services = AnnotationUtil
				.classFinder(urls, AutoJsonRpcServiceImpl.class.getName());
		if (!CollectionUtils.isEmpty(classes) && !CollectionUtils.isEmpty(services)) {

			// Only implementations extending JsonRpcServiceAbstraction qualify, keyed by class
			// name.
			final Map<String, Class<?>> abstracts = new HashMap<>();
			for (final String svc : services.keySet()) {
				final Class<?> clazz = ClassUtils.forName(svc);
				if (ClazzUtils.isExtendedFrom(clazz, JsonRpcServiceAbstraction.class))
					abstracts.put(svc, clazz);
			}
			for (final String cls : classes.keySet()) {
				final Class<?> clazz = ClassUtils.forName(cls);
				final JsonRpcService anno = clazz.getAnnotation(JsonRpcService.class);
				for (final String svc : abstracts.keySet()) {
					final Class<?> clss = abstracts.get(svc);
					// Pairs each annotated interface with every qualifying implementation that
					// extends it.
					if (ClazzUtils.isExtendedFrom(clss, clazz)) {
						final boolean matcher = anno.value().startsWith("/*/");
						final String path = "/smartcloud" + (matcher ? anno.value().substring(2) : anno.value());
						if (clss.isAnnotationPresent(Service.class))
							rpc().setItem(path, new Class<?>[] { clazz, clss, Service.class });
						else if (clss.isAnnotationPresent(Component.class))
							rpc().setItem(path, new Class<?>[] { clazz, clss, Component.class });
						else
							rpc().setItem(path, new Class<?>[] { clazz, clss });
						if (matcher)
							rpc().exclusivePaths.put(anno.value(), true);
						else
							rpc().exclusivePaths.put(path, true);
						if (clss.isAnnotationPresent(XPortalPathSecured.class)) {
							final XPortalPathSecured security = clss.getAnnotation(XPortalPathSecured.class);
							if (StringUtils.hasLength(security.role())) {
								final String merge = matcher ? "/**" + anno.value().substring(2) : path;
								PageUtil.pageSecurity(security.role(), "smartcloud",
										merge.endsWith("/*") ? merge + '*' : merge, false);
							}
						}
					}
				}
			}
			// RPC servlet
			if (rpc().cacheSize() > 0) {
				final ServletRegistration jsonrpc = ctx.addServlet("JsonRpcServletService",
						JsonRpcServletService.class.getName());
				// One servlet serves every RPC path cached so far; servlet entries added further
				// down are not part of this mapping.
				jsonrpc.addMapping(rpc().getKeys().toArray(new String[rpc().cacheSize()]));
				rpc().rpcEnabled = true;
			}
		}
		// Servlets are processed even when no RPC services were found.
		final HashMap<String, ?> servlets = AnnotationUtil.classFinder(urls,
				XPortalWebServlet.class.getName());
		if (!CollectionUtils.isEmpty(servlets)) {
			for (final String str : servlets.keySet()) {
				final Class<?> clazz = ClassUtils.forName(str);
				if (ClazzUtils.isExtendedFrom(clazz, ServletJsonAbstraction.class)) {
					final XPortalWebServlet anno = clazz.getAnnotation(XPortalWebServlet.class);
					final String servletPath = "/smartcloud" + anno.urlPattern();
					// Cached with the servlet class in both positions, matching the layout of RPC
					// entries.
					rpc().setItem(servletPath, new Class<?>[] { clazz, clazz });
					if (anno.inherit())
						rpc().exclusivePaths.put("/*" + anno.urlPattern(), true);
					else
						rpc().exclusivePaths.put(servletPath, true);
					if (StringUtils.hasLength(anno.role())) {
						final String merge = anno.inherit() ? "/**" + anno.urlPattern() : servletPath;
						PageUtil.pageSecurity(anno.role(), "smartcloud", merge.endsWith("/*") ? merge + '*' : merge,
								false);
					}
					// Each servlet gets its own registration, named by its simple class name and
					// mapped only to its "/smartcloud" path.
					final ServletRegistration svc = ctx.addServlet(clazz.getSimpleName(), str);
					svc.addMapping(servletPath);
				}
			}
		}
	}
}
