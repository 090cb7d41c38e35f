/*
 * Implements the /rpconvergeapi endpoint on the shared rpcExecute flow, without a path-level role
 * annotation.
 */
package com.inet.xportal.nosql.web.convergerpc;

import com.googlecode.jsonrpc4j.spring.AutoJsonRpcServiceImpl;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.web.data.ConvergeService;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;

@AutoJsonRpcServiceImpl
public class ConvergeRpcServiceImpl extends ConvergeJsonRpcAbstraction implements ConvergeRpcService {

	@Override
	public ConvergeSearchDTO<JSONObject> invoke(String type, String firmname, byte[] postedparams) throws Exception {
		return rpcExecute(type, firmname, postedparams);
	}

	/**
	 * Refuses any configuration that declares a role: a non-empty role logs a warning and throws
	 * UnauthorizedException, so this endpoint only runs configurations whose role is null or
	 * empty.
	 */
	@Override
	protected void roleRequired(String firmname, ConvergeService convergeConfiguration) throws Exception {
		if (StringUtils.hasLength(convergeConfiguration.getRole())) {
			logger.warn("The request is not authenticated with {} role", convergeConfiguration.getRole());
			throw new UnauthorizedException("Access denied!");
		}
	}

}
