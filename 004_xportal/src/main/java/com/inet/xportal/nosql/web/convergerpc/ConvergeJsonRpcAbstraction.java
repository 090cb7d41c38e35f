/*
 * Serves converge RPC calls. rpcExecute decrypts the posted bytes into a ConvergeParamDTO, runs
 * each cached ConvergeService whose type matches the request, and merges their results into one
 * ConvergeSearchDTO tagged with the firm's organization id. Subclasses decide access by
 * implementing roleRequired, which runs for each matching configuration before its task, so a
 * thrown exception stops the whole call.
 */
package com.inet.xportal.nosql.web.convergerpc;

import com.inet.xportal.nosql.web.converge.ConvergeTaskService;
import com.inet.xportal.nosql.web.data.ConvergeParamDTO;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.jsonrpc.service.JsonRpcServiceAbstraction;
import com.inet.xportal.web.owasp.TrippleDesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class ConvergeJsonRpcAbstraction extends JsonRpcServiceAbstraction {

	/**
	 * Checks if the current user has the required role to do the configuration.
	 * 
	 * @param firmname              The firmprefix used for the request.
	 * @param convergeConfiguration The configuration to use.
	 * @throws Exception If the current user has not the required role.
	 */
	protected abstract void roleRequired(String firmname, ConvergeService convergeConfiguration) throws Exception;

	/**
	 * Returns an empty result when no services are cached or the decrypted message is not a
	 * ConvergeParamDTO. Otherwise total is the sum of the counts returned by
	 * SearchDTOUtil.converge, so two matching services reporting 3 and 5 give 8.
	 */
	protected final ConvergeSearchDTO<JSONObject> rpcExecute(final String type, final String firmprefix,
			byte[] postedparams) throws Exception {

		if (ConvergeServiceManager.INSTANCE.services().cacheSize() > 0) {
			Object message = TrippleDesManager.INSTANCE.bytes2Message(postedparams);
			if (message instanceof ConvergeParamDTO) {
				final ConvergeParamDTO paramdto = (ConvergeParamDTO) message;
				final ArrayList<JSONObject> maparrays = new ArrayList<JSONObject>();
				int total = 0;
				final String organId = OrganizationManager.INSTANCE.getOrganId(firmprefix);
				req.getWebScope().setFirmPrefix(firmprefix);
				req.getWebScope().setOrganId(organId);
				logger.debug("From {} firm with {} organID", firmprefix, organId);
				// The double cast turns the raw key set into Set<String> without a check, so a
				// non-String key would fail only when the loop reaches it.
				for (final String key : (Set<String>) (Set) ConvergeServiceManager.INSTANCE.services().getKeys()) {
					final ConvergeService configuration = ConvergeServiceManager.INSTANCE.services().getItem(key);
					if (configuration.getType().equals(type)) {
						// A role failure on any matching configuration throws out of the loop and
						// discards the results already gathered.
						roleRequired(firmprefix, configuration);
						final Object convergeResult = ConvergeTaskService.taskExecute(organId, paramdto, configuration);
						// A null task result adds nothing to either the list or the total.
						if (convergeResult != null) {
							total += SearchDTOUtil.converge(configuration.getApplication(),
									pageService(configuration.getPage()), maparrays, convergeResult);
						}
					}
				}
				return new ConvergeSearchDTO<JSONObject>(maparrays, organId, total);
			}
		}
		return new ConvergeSearchDTO<JSONObject>();
	}

	private String pageService(final String cuspage) {
		if (StringUtils.hasLength(cuspage)) {
			final List<String> pages = SiteProfileUtil.pageService("", cuspage);
			if (!CollectionUtils.isEmpty(pages)) {
				return pages.get(0);
			}
		}
		// Returns the page unchanged when it is null or empty, or when SiteProfileUtil yields no
		// pages.
		return cuspage;
	}
}
