// Stand-in for a Presto coordinator (a plain stand-in, not Presto): it speaks the client statement protocol
// the Presto JDBC driver uses (POST /v1/statement with the SQL text, the JSON query results it follows by their
// nextUri, DELETE of a nextUri to close a query) and hands each query, when it is posted, to the JDBC database
// whose URL it is given (H2 in memory in the tests), in the schema named by the client's catalog
// (X-Presto-Catalog). The rows come back in one page, the columns named in lower case with their Presto type.
package com.inet.xportal.thesis.bigdata;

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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrestoServerStandIn implements HttpHandler {

	private final String							jdbcUrl;

	private final HttpServer						server;

	/** Results of the statements posted, until the client fetches them by their nextUri. */
	private final Map<String, JSONObject>	results	= new ConcurrentHashMap<String, JSONObject>();

	public PrestoServerStandIn(String jdbcUrl) throws IOException {
		this.jdbcUrl = jdbcUrl;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v1/statement", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1);
		JSONObject answer;
		if ("POST".equals(exchange.getRequestMethod())) {
			id = UUID.randomUUID().toString().replace("-", "");
			JSONObject query = new JSONObject().put("id", id).put("infoUri", base(exchange) + "/v1/query/" + id);
			results.put(id, execute(new JSONObject(query.toString()), read(exchange.getRequestBody()),
					exchange.getRequestHeaders().getFirst("X-Presto-Catalog")));
			answer = query.put("nextUri", base(exchange) + "/v1/statement/" + id).put("stats", stats("QUEUED"));
		} else if ("GET".equals(exchange.getRequestMethod()) && results.containsKey(id)) {
			answer = results.remove(id);
		} else {
			// DELETE of a query (or of one already handed out): nothing is left to cancel
			results.remove(id);
			exchange.sendResponseHeaders("DELETE".equals(exchange.getRequestMethod()) ? 204 : 404, -1);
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

	/** Runs the query and gives back its final query results: the columns and rows, or the error. */
	private JSONObject execute(JSONObject result, String sql, String catalog) {
		try (Connection connection = DriverManager.getConnection(jdbcUrl); Statement statement = connection.createStatement()) {
			if (catalog != null) {
				connection.setSchema(catalog.toUpperCase(Locale.ROOT));
			}
			ResultSet rows = statement.executeQuery(sql);
			ResultSetMetaData meta = rows.getMetaData();
			JSONArray columns = new JSONArray();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columns.put(new JSONObject().put("name", meta.getColumnLabel(i).toLowerCase(Locale.ROOT)).put("type", type(meta, i)));
			}
			JSONArray data = new JSONArray();
			while (rows.next()) {
				JSONArray row = new JSONArray();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(value(rows, i, columns.getJSONObject(i - 1).getString("type")));
				}
				data.put(row);
			}
			return result.put("columns", columns).put("data", data).put("stats", stats("FINISHED"));
		} catch (SQLException e) {
			return result.put("stats", stats("FAILED")).put("error", new JSONObject().put("message", e.getMessage()));
		}
	}

	/** The Presto type a column of the database is handed on as; what has none here goes as varchar. */
	private static String type(ResultSetMetaData meta, int column) throws SQLException {
		switch (meta.getColumnType(column)) {
		case Types.BOOLEAN:
		case Types.BIT:
			return "boolean";
		case Types.TINYINT:
			return "tinyint";
		case Types.SMALLINT:
			return "smallint";
		case Types.INTEGER:
			return "integer";
		case Types.BIGINT:
			return "bigint";
		case Types.REAL:
			return "real";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "double";
		case Types.DATE:
			return "date";
		case Types.TIMESTAMP:
			return "timestamp";
		default:
			return "varchar";
		}
	}

	private static Object value(ResultSet rows, int column, String type) throws SQLException {
		Object value = rows.getObject(column);
		if (value == null) {
			return JSONObject.NULL;
		}
		if ("timestamp".equals(type)) {
			// the driver reads a timestamp only with its milliseconds
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(rows.getTimestamp(column));
		}
		return "varchar".equals(type) || "date".equals(type) ? rows.getString(column) : value;
	}

	private static JSONObject stats(String state) {
		return new JSONObject().put("state", state);
	}

	private static String base(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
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
