/*
 * Holds one process-wide cache of per-user application lists. Each entry is keyed by an action
 * name, optionally joined with an application or config name. Every public method builds its key
 * the same way and passes it to one shared cache object, so readers and writers must pass the same
 * action and config pair to reach the same entry.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.ApplicationDTO;

import java.util.ArrayList;

import org.apache.shiro.util.StringUtils;

/**
*用户权限相关
 */
public enum ApplicationAccessManager {
	INSTANCE;

	
	/**
	 * The single cache behind every lookup; because the enum has one constant, all callers share
	 * it.
	 */
	private final ApplicationAccessCacheManager instance = new ApplicationAccessCacheManager();

	public class ApplicationAccessCacheManager extends LocalCacheManager<ArrayList<ApplicationDTO>> {
		private ApplicationAccessCacheManager() {
			super("application-user-access", 30);
		}
	}

	public ApplicationAccessCacheManager application() {
		return this.instance;
	}

    /**
     * Example: ("view", "crm") gives "view-crm", while a null or empty app leaves "view". As a
     * result, ("a-b", "") and ("a", "b") share one key.
     */
    private String keyBuilder(String action, String app) {
        if (StringUtils.hasLength(app)) {
            action = action + "-" + app;
        }
        return action;
    }
	
	/**
	 * Remove cache.
	 * @param action
	 * @param config
	 */
	public void removeItem(String action, String config) {
		application().removeItem(keyBuilder(action, config));
	}
	 
	public boolean contains(String action, String config) {
		return application().contains(keyBuilder(action, config));
	}
	 
	public ArrayList<ApplicationDTO> getItem(String action, String config) {
		return application().getItem(keyBuilder(action, config));
	}
	 
	public void setItem(String action, String config, ArrayList<ApplicationDTO> item) {
		application().setItem(keyBuilder(action, config), item);
	}
}
