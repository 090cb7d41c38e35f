/*
 * Implements the /rpconvergesecure endpoint by passing each call to the shared rpcExecute flow.
 * The class carries an XPortalPathSecured annotation with role $community. Access checks for each
 * configuration go to ConvergeTaskService.roleRequired, and its exception aborts the request.
 */
package com.inet.xportal.nosql.web.convergerpc;

import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.nosql.web.converge.ConvergeTaskService;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.web.annotation.XPortalPathSecured;
import com.inet.xportal.web.data.ConvergeService;

import net.sf.json.JSONObject;

@AutoJsonRpcServiceImpl
@XPortalPathSecured(role = "$community")
public class ConvergeRpcSecureImpl extends ConvergeJsonRpcAbstraction implements ConvergeRpcSecure {

	@Override
	public ConvergeSearchDTO<JSONObject> invoke(String type, String firmname, byte[] postedparams) throws Exception {
		return rpcExecute(type, firmname, postedparams);
	}

	@Override
	protected void roleRequired(String firmname, ConvergeService convergeConfiguration) throws Exception {
		ConvergeTaskService.roleRequired(firmname, convergeConfiguration);
	}

}
