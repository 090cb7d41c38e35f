/*
 * Provider registered under the "cloud-lotus" key whose methods give fixed default answers. Void
 * methods do nothing. Queries return new empty lists, maps or SearchDTO objects, or null. Checks
 * return false. Only loadFirmDTO reads real data, from the shared OrganizationManager. Callers
 * must handle the null results from the sub-firm, token, theme, discovery, key, notification and
 * translation methods.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.data.DiscoveryDTO;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.data.TransOption;
import com.inet.xportal.module.web.model.AppRedirect;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.model.Multilangual;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.data.OrganizationDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudLotusProvider extends OverrideBase {

	protected static final Logger logger = LoggerFactory.getLogger(CloudLotusProvider.class);
	public static final String CLOUD_LOTUS = "cloud-lotus";

	public CloudLotusProvider() {
		super(CLOUD_LOTUS);
	}

	/**
	 * Does nothing with the device or the request details.
	 */
	public void sharding(Document device, String username, String ipAddress, String agent) {
	}

	/**
	 * Looks the organization up in the shared OrganizationManager. No other method here reads
	 * stored data.
	 */
	public OrganizationDTO loadFirmDTO(String organId) {
		return OrganizationManager.INSTANCE.findByOrgId(organId);
	}
	
	/**
	 * Always null, so callers get no sub-firm profile from this class.
	 */
	public SubFirmProfile loadSubfirm(String organId, AbstractBaseAction baseAction, Map<String, Object> params){
		return null;
	}
	
	/**
	 * Always false: no user is verified here.
	 */
	public boolean verification(String username){
		return false;
	}
	public Object[] dssToken(){
		return null;
	}
	
	public void systemConfigure() {
	}
	
	/**
	 * Returns the input data unchanged with an empty second element, so ("o", "k", "abc") gives
	 * {"abc", ""}.
	 */
	public String []toolkey(String organId, String key, String data) {
		return new String[] {data, ""};
	}
	
	/**
	 * Each call builds a new empty mutable list, so callers may add to it.
	 */
	public List<AppRedirect> converge(String organId, String username, String firmApp){
		return new ArrayList<AppRedirect>();
	}
	
	public List<AppRedirect> converge(String organId, String username, List<AppRedirect> redirects, String sessionKey) {
		return new ArrayList<AppRedirect>();
	}
	
	/**
	 * Returns null, not an empty map, so callers must check before iterating.
	 */
	public Map<String, Boolean> theme(String organId, String username, String firmApp){
		return null;
	}
	public DiscoveryDTO discovery(AppRedirect appRedirect, String organId, String username) {
		return null;
	}
	public List<String> queryBalancer(String organId){
		return new ArrayList<String>();
	}
	/**
	 * A new empty map on each call.
	 */
	public Map<String, String> department(String organId, String username){
		return new HashMap<String,String>();
	}

	/**
	 * Always false: no user counts as a firm member.
	 */
	public boolean firmMember(String organId, String userCode) {
		return false;
	}

	/**
	 * Every API key method here returns null, including the register and reset variants.
	 */
	public ClientPairKey userApiKey(String organId, String compute, String userCode) {
		return null;
	}
	public ClientPairKey userApiKey(String username, String organId) {
		return null;
	}
	public ClientPairKey userKeyRegister(String username) {
		return null;
	}
	public ClientPairKey userKeyReset(String username, String organId) {
		return null;
	}
	/**
	 * An empty result rather than null, so callers can read it directly.
	 */
	public SearchDTO<ClientPairKey> userKeyQuery(String organId) {
		return new SearchDTO<ClientPairKey>();
	}

	/**
	 * Always false, so no request is treated as matching the firm.
	 */
	public boolean requestMatched(String firmCode, String hostname, String ipAddr) {
		return false;
	}
	/**
	 * Nothing is sent, and the result is null.
	 */
	public NotifyResult messageSend(AckMessageImpl impl){
		return null;
	}
	public void notifyUpdate(String language, String username, String ipAddr, List<String> devices){
	}
	public void notifyUpdate(String query, String event, String compute, String remote,
			String userCode, String username, List<String> deviceID, Map<String,String> titles, Map<String,String> contents){
	}
	/**
	 * No rule selects any device, so the list is empty.
	 */
	public List<String> notifyRule(String query, String event, String compute, AckMessageImpl ackMessageImpl){
		return new ArrayList<String>();
	}
	/**
	 * Nothing is sent, and the result is null.
	 */
	public NotifyResult notifySMS(Map<String, String> templates, String userCode, String agency,
			AckMessageImpl ackMsgBase) {
		return null;
	}
	public void templateInitiation(String agency, String remote, String device) {
	}
	
	/**
	 * An empty key.
	 */
	public String languageServiceKey() {
		return "";
	}
	/**
	 * Both translation methods return null, while query returns an empty list.
	 */
	public Multilangual suggestion(String organId, String account, JSONObject multilang) {
		return null;
	}
	public Multilangual translator(String organId, String username, String demand) {
		return null;
	}
	public List<TransOption> query(String organId, String username, String query){
		return new ArrayList<TransOption>();
	}
}
