/*
 * Declares the JSON-RPC contract that jsonrpc4j exposes under /rpconvergesecure: a service type, a
 * firm name and encrypted parameter bytes go in, and merged converge results come out.
 */
package com.inet.xportal.nosql.web.convergerpc;

import com.googlecode.jsonrpc4j.JsonRpcService;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;

import net.sf.json.JSONObject;

@JsonRpcService("/" + ConvergeRpcSecure.RPC_EXPOSE_API)
public interface ConvergeRpcSecure {

	/**
	 * The pattern to expose the JSON RPC calls.
	 */
	static final String RPC_EXPOSE_API = "rpconvergesecure";

	ConvergeSearchDTO<JSONObject> invoke(String type, String firmname, byte[] postedparams) throws Exception;

}
