// Stand-in for a Dremio coordinator (a plain stand-in, not Dremio): it answers the REST calls the data platform
// client of 004 makes (CloudLotusService.dssToken, DataSSProvider, DataSSQueryBO) and nothing more. POST
// apiv2/login with the user name and password it is given answers a token; every other call needs the header
// "Authorization: _dremio<token>" and is refused (401, no body) without it, as a wrong password is. The catalog is
// the JDBC database whose URL it is given (H2 in memory in the tests): one source, named by the database's
// catalog (api/v3/catalog), its schemas as folders (api/v3/catalog/{name}), a schema's tables as physical
// datasets (apiv2/source/{name}/folder/{schema}). POST api/v3/sql runs the statement in that database at once;
// api/v3/job/{id} gives the job's state, api/v3/job/{id}/results its rows (offset, limit).
package com.inet.xportal.nosql.web.dss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DremioServerStandIn implements HttpHandler {

	private final String						jdbcUrl;

	private final String						userName;

	private volatile String						password;

	private final HttpServer					server;

	private final Set<String>					tokens	= ConcurrentHashMap.newKeySet();

	/** The jobs run: their state and rows, or their error. */
	private final Map<String, JSONObject>	jobs	= new ConcurrentHashMap<String, JSONObject>();

	public DremioServerStandIn(String jdbcUrl, String userName, String password) throws IOException {
		this.jdbcUrl = jdbcUrl;
		this.userName = userName;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The user's password changed on the server; tokens handed out stay valid. */
	public void setPassword(String password) {
		this.password = password;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		JSONObject answer = null;
		int refusal = 404;
		try (Connection connection = DriverManager.getConnection(jdbcUrl)) {
			if ("/apiv2/login".equals(exchange.getRequestURI().getPath())) {
				refusal = 401;
				JSONObject login = new JSONObject(read(exchange.getRequestBody()));
				if (userName.equals(login.optString("userName")) && password.equals(login.optString("password"))) {
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					answer = new JSONObject().put("token", token).put("expires", System.currentTimeMillis() + 30 * 3600000L);
				}
			} else if (auth == null || !auth.startsWith("_dremio") || !tokens.contains(auth.substring(7))) {
				refusal = 401;
			} else if (path.length == 3 && "catalog".equals(path[2])) {
				answer = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", connection.getCatalog())
						.put("path", new JSONArray().put(connection.getCatalog())).put("type", "CONTAINER").put("containerType", "SOURCE")));
			} else if (path.length == 4 && "catalog".equals(path[2]) && path[3].equalsIgnoreCase(connection.getCatalog())) {
				JSONArray children = new JSONArray();
				try (ResultSet schemas = connection.getMetaData().getSchemas()) {
					while (schemas.next()) {
						children.put(new JSONObject().put("id", path[3] + "." + schemas.getString(1)).put("type", "CONTAINER")
								.put("containerType", "FOLDER").put("path", new JSONArray().put(path[3]).put(schemas.getString(1))));
					}
				}
				answer = new JSONObject().put("id", path[3]).put("name", path[3]).put("type", connection.getMetaData().getDatabaseProductName())
						.put("children", children);
			} else if (path.length == 5 && "source".equals(path[1]) && path[2].equalsIgnoreCase(connection.getCatalog()) && "folder".equals(path[3])) {
				JSONArray datasets = new JSONArray();
				try (ResultSet tables = connection.getMetaData().getTables(null, path[4], "%", null)) {
					while (tables.next()) {
						datasets.put(new JSONObject().put("datasetName", tables.getString("TABLE_NAME")));
					}
				}
				answer = new JSONObject().put("contents", new JSONObject().put("physicalDatasets", datasets));
			} else if (path.length == 3 && "sql".equals(path[2]) && "POST".equals(exchange.getRequestMethod())) {
				String id = UUID.randomUUID().toString();
				jobs.put(id, execute(connection, new JSONObject(read(exchange.getRequestBody())).getString("sql")));
				answer = new JSONObject().put("id", id);
			} else if (path.length >= 4 && "job".equals(path[2]) && jobs.containsKey(path[3])) {
				JSONObject job = jobs.get(path[3]);
				answer = new JSONObject().put("jobState", job.get("jobState")).put("rowCount", job.optInt("rowCount"));
				if (path.length == 5 && job.has("rows")) {
					Map<String, String> query = query(exchange.getRequestURI().getQuery());
					int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
					int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
					JSONArray rows = new JSONArray();
					for (int i = offset; i < Math.min(offset + limit, job.getJSONArray("rows").length()); i++) {
						rows.put(job.getJSONArray("rows").get(i));
					}
					answer = new JSONObject().put("rowCount", job.get("rowCount")).put("rows", rows);
				} else if (job.has("errorMessage")) {
					answer.put("errorMessage", job.get("errorMessage"));
				}
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(refusal, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the statement and gives back the job: COMPLETED with its rows (column label to value), or FAILED. */
	private static JSONObject execute(Connection connection, String sql) {
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			ResultSetMetaData meta = rows.getMetaData();
			JSONArray data = new JSONArray();
			while (rows.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rows.getObject(i);
					row.put(meta.getColumnLabel(i), value == null ? JSONObject.NULL : value instanceof Number || value instanceof Boolean ? value : rows.getString(i));
				}
				data.put(row);
			}
			return new JSONObject().put("jobState", "COMPLETED").put("rowCount", data.length()).put("rows", data);
		} catch (SQLException e) {
			return new JSONObject().put("jobState", "FAILED").put("errorMessage", e.getMessage());
		}
	}

	private static Map<String, String> query(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String param : query == null ? new String[0] : query.split("&")) {
			params.put(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
