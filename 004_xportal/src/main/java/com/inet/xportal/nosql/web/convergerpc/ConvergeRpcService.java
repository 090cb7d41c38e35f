/*
 * Declares the JSON-RPC contract that jsonrpc4j exposes under /rpconvergeapi, with the same invoke
 * signature as the secure variant: type, firm name and encrypted parameter bytes in, merged
 * converge results out.
 */
package com.inet.xportal.nosql.web.convergerpc;

import com.googlecode.jsonrpc4j.JsonRpcService;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;

import net.sf.json.JSONObject;

@JsonRpcService("/" + ConvergeRpcService.RPC_EXPOSE_API)
public interface ConvergeRpcService {

	/**
	 * The pattern to expose the JSON RPC calls.
	 */
	static final String RPC_EXPOSE_API = "rpconvergeapi";

	ConvergeSearchDTO<JSONObject> invoke(String type, String firmname, byte[] postedparams) throws Exception;
}
