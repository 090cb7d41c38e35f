/*
 * Helps call discovery services: it gathers a user's API key pair for a secured call, splices a
 * DiscoveryContext into a method's argument list, builds REST paths and parameter DTOs, and stores
 * callbacks that are later resolved through DiscoveryServiceManager and run on their service bean.
 * callBackPersist saves the class and method key; callbackExecute finds that key again through
 * callbackMethod, fetches the bean from the web context and invokes the method with the arguments
 * paramBuilder arranges.
 */
package com.inet.xportal.nosql.web.util;

import org.apache.shiro.util.ClassUtils;
import java.util.List;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.data.ExposeMethod;
import com.inet.xportal.web.cache.DiscoveryServiceManager;
import com.inet.xportal.module.web.bo.DiscoveryPersistBO;
import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.nosql.web.data.DiscoveryParamDTO;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DiscoveryContext;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovery Service Helper.
 */
public class DiscoveryUtil {
	
	private final static Logger logger = LoggerFactory.getLogger(DiscoveryUtil.class);
	
	/**
	 * Fills the given map with apikey, seckey and __csrf_prevent from the pair the lotus proxy
	 * returns for the user, the CSRF value and the cached cloud domain; throws
	 * UnauthorizedException, leaving the map untouched, when the pair or either key is missing.
	 */
	public static void secureInvoke(String userId, String csrf, Map<String, String> secure)throws Exception{
		String cloudDomain = WebContext.INSTANCE.cache().getCloudDomain();
		ClientPairKey pair = SiteProfileUtil.lotusProxy().userApiKey(userId, csrf, cloudDomain);
		logger.debug("Cloud domain {} found {}", cloudDomain, pair);
		if (pair == null || !StringUtils.hasLength(pair.getApikey()) || !StringUtils.hasLength(pair.getSecretkey())) {
			logger.warn("User {} is not found from {} web context.", userId, csrf);
			throw new UnauthorizedException("Access denied!");
		}
		// generate from services.
		secure.put("apikey", pair.getApikey());
		secure.put("seckey", pair.getSecretkey());
		secure.put("__csrf_prevent", csrf);
	}
	
	/**
	 * Returns a new array one slot longer with a DiscoveryContext at index paramAt, or params
	 * itself when paramAt is negative. For params [a, b]: paramAt 1 gives [a, ctx, b], paramAt 2
	 * gives [a, b, ctx]; null params with paramAt 0 give [ctx]. Further past the end, e.g. paramAt
	 * 3, no context is placed and the last slot stays null.
	 */
	public static Object[] paramBuilder(String application, String authPrefix, int paramAt, Object[] params){
		if(paramAt >= 0){
			DiscoveryContext context = new DiscoveryContext();
			context.setApplication(application);
			context.setFirmPrefix(authPrefix);
			int len = (params ==null)? 0: params.length;
			Object[] discoveryParams = new Object[len+1];
			int rootAt = 0;
			for (int i = 0; i < len; i++) {
				if(paramAt == i){
					discoveryParams[paramAt] = context;
					// From here on each parameter moves one slot right to leave room for the
					// context.
					rootAt++;
				}
				discoveryParams[i+rootAt] = params[i];
			}
			// context appended after the last parameter
			if(rootAt == 0 && paramAt == len) discoveryParams[len] = context;
			return discoveryParams;
		}
		return params;
	}
	
	/**
	 * A null or empty params array becomes an empty array in the DTO.
	 */
	public static DiscoveryParamDTO paramsBuilder(String application, String firmPrefix, Object[] params){
		DiscoveryParamDTO dto = new DiscoveryParamDTO();
		dto.setType(application);
		dto.setCallback(firmPrefix);
		if(params!=null && params.length>0) dto.setParams(params);
		else dto.setParams(new Object[0]);
		return dto;
	}
	
	public static  Map<String, Object> paramsBuilder(Object[] params){
		return paramsBuilder(params, null);
	}
	
	@SuppressWarnings("unchecked")
	public static  Map<String, Object> paramsBuilder(Object[] params, Map<String, String> stringParams){
		if(params !=null && params.length == 1 && (params[0] instanceof Map)){
			Map<String, Object> objParams = (Map<String, Object>)params[0];
			if(stringParams != null && !CollectionUtils.isEmpty(objParams)){
				for (String key : objParams.keySet()) {
					stringParams.put(key, XParamUtils.getString(key, objParams));
				}
			}
			return objParams;
		}
		return null;
	}
	
	public static String pathBuilder(String disGroup, String disName, String disApplication, String disVersion, String disMethod){
		String url = PageUtil.uriBuilder(new String[]{disGroup, "smartcloud", "restapi"});
		// A slash is added only when the uriBuilder result lacks a trailing one, so the path never
		// doubles it.
		if(url.endsWith("/")){
			url += disName + "/" + disApplication + "/" + disVersion + "/" + disMethod;
		}else{
			url += "/" + disName + "/" + disApplication + "/" + disVersion + "/" + disMethod;
		}
		return url;
	}
	

	/**
	 * Keeps a callback (class and method of the service to call back, for the firm prefix) under a
	 * new synchronization key; the callback is later loaded by that key.
	 */
	public static CallbackPersist callBackPersist(String[] callback, String firmPrefix) throws WebOSBOException {
		CallbackPersist persist = new CallbackPersist();
		// A fresh unique token on every call keeps callbacks for the same method apart.
		persist.setSynchkey(StringUUID.uniqueToken());
		persist.setPrefix(firmPrefix);
		// callback must hold the class at index 0 and the method at index 1.
		persist.setPath(DiscoveryServiceManager.INSTANCE.keyBuilder(callback[0], callback[1]));
		// The uuid is the value DiscoveryPersistBO.add returns for the stored record.
		persist.setUuid(WebContext.INSTANCE.cache().getBean(DiscoveryPersistBO.class).add(persist));
		return persist;
	}

	/**
	 * The exposed method the callback names; null when none is registered.
	 */
	public static ExposeMethod callbackMethod(CallbackPersist persist) {
		// Also null for a path not among the services DiscoveryServiceManager currently registers.
		if (persist == null || !StringUtils.hasLength(persist.getPath())
				|| !DiscoveryServiceManager.INSTANCE.services().contains(persist.getPath())) {
			return null;
		}
		return DiscoveryServiceManager.INSTANCE.services().getItem(persist.getPath());
	}

	/**
	 * Calls the exposed method of the callback with the uploaded files and the parameters;
	 * false when the method or its bean is not found.
	 */
	public static boolean callbackExecute(CallbackPersist persist, List<FileInfoDTO> files, Map<String, Object> params) throws Exception {
		ExposeMethod method = callbackMethod(persist);
		if (method == null) {
			return false;
		}
		// The bean is looked up by service name and by the class loaded from the method's type
		// name, which throws if that class cannot be loaded.
		Object bean = WebContext.INSTANCE.cache().getBean(method.getService(), ClassUtils.forName(method.getServiceType()));
		if (bean == null) {
			return false;
		}
		// The method's callback index says where the DiscoveryContext goes among files and params,
		// e.g. 0 gives [ctx, files, params].
		ClazzUtils.methodExecute(bean, method.getMethod(), paramBuilder(WebContext.INSTANCE.cache().getApplication(),
				persist.getPrefix(), method.getCallback(), new Object[] { files, params }));
		return true;
	}
}
