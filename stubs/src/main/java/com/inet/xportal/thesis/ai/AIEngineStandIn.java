// Stand-in for the AI prediction engine (a plain stand-in, not the engine). The platform reaches the engine as a
// peer application through its discovery client (RpcDiscoveryBO): JSON-RPC "invoke" posted to
// <firm context>/smartcloud/rpcexposeapi with the application, the service, the method, the firm prefix and the
// arguments as the platform's encrypted RpcParamObject, read here with the platform's own TrippleDesManager as a
// peer of the same cluster reads it. It serves the two calls AIEngineClientBO makes:
//  - VChainTemplate.createEvent(source, event JSON): keeps the event with its source; answers how many it keeps.
//  - VChainPredictable.query(input, time, params): of the events kept whose entityId is the input (and, when time
//    is above 0, whose eventTime is not later), counts the events per targetEntityId and answers
//    {"entityId": input, "scores": [{"targetEntityId": .., "count": ..}, ..]}, highest count first.
// Any other call is answered with a JSON-RPC error.
package com.inet.xportal.thesis.ai;

import com.inet.xportal.web.data.RpcParamObject;
import com.inet.xportal.web.owasp.TrippleDesManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;

public class AIEngineStandIn implements HttpHandler {

	private final HttpServer			server;

	private final List<JSONObject>	events	= new CopyOnWriteArrayList<>();

	/** Serves on 127.0.0.1 at the given port (0: any free port). */
	public AIEngineStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject request = JSONObject.fromObject(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
		JSONObject response = new JSONObject();
		response.put("jsonrpc", "2.0");
		response.put("id", request.get("id"));
		try {
			JSONArray params = request.getJSONArray("params");
			String call = params.getString(1) + "." + params.getString(2);
			Object[] args = ((RpcParamObject) TrippleDesManager.INSTANCE.bytes2Message(Base64.getDecoder().decode(params.getString(4)))).getParams();
			if ("VChainTemplate.createEvent".equals(call)) {
				JSONObject event = JSONObject.fromObject((String) args[1]);
				event.put("source", args[0]);
				events.add(event);
				JSONObject kept = new JSONObject();
				kept.put("primitiveRpcSystem", events.size());
				response.put("result", kept);
			} else if ("VChainPredictable.query".equals(call)) {
				response.put("result", predict((String) args[0], ((Number) args[1]).longValue()));
			} else {
				throw new IllegalArgumentException("Method " + call + " is not served.");
			}
		} catch (Exception e) {
			JSONObject error = new JSONObject();
			error.put("code", -32601);
			error.put("message", String.valueOf(e.getMessage()));
			response.put("error", error);
		}
		byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json-rpc");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject predict(String entityId, long time) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject event : events) {
			if (entityId.equals(event.optString("entityId")) && event.has("targetEntityId")
					&& (time <= 0 || !new DateTime(event.getString("eventTime")).isAfter(time))) {
				counts.merge(event.getString("targetEntityId"), 1, Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		JSONArray scores = new JSONArray();
		for (Map.Entry<String, Integer> entry : ranked) {
			JSONObject score = new JSONObject();
			score.put("targetEntityId", entry.getKey());
			score.put("count", entry.getValue());
			scores.add(score);
		}
		JSONObject answer = new JSONObject();
		answer.put("entityId", entityId);
		answer.put("scores", scores);
		return answer;
	}
}
