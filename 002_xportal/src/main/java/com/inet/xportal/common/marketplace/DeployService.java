package com.inet.xportal.common.marketplace;

import net.sf.json.JSONObject;

/**
 * Deploys and undeploys a marketplace service for an organization of a cloud domain.
 */
public interface DeployService {

	JSONObject deploy(String organId, String domain);

	JSONObject undeploy(String organId, String domain);
}
