// Stand-in for a Druid cluster (a plain stand-in, not Druid): one HTTP server on 127.0.0.1 answering as the
// overlord (cloud.indexer.url: GET /druid/indexer/v1/leader, POST /druid/indexer/v1/supervisor with a supervisor
// spec whose dataSchema names the datasource, its timestamp column, dimensions and metricsSpec) and as the broker
// (cloud.broker.url: POST /druid/v2 with the native queries the program sends: groupBy and timeBoundary). Druid
// takes rows in from the Kafka topic of the supervisor; here they are handed over with ingest(datasource, event),
// each event becoming one row (no roll-up) with its dimensions as strings and its metrics by the metricsSpec.
// Queries are computed over the rows held: filters selector/in/and/not, aggregators count and the long/double/
// float sum/max/min (also filtered), post-aggregators arithmetic/fieldAccess/constant, simple granularities and
// the default limitSpec.
package com.inet.xportal.thesis.druid.bo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * Keeps two maps that the HTTP handlers and ingest share: the dataSchema posted for each
 * datasource, and the rows built from the events ingested under it. A supervisor must be posted
 * before ingest is called for its datasource, or ingest throws; posting it again replaces the
 * schema but keeps the rows already held. Each query first keeps the rows whose __time lies in one
 * of its intervals and that pass its filter. groupBy then buckets those rows by time and dimension
 * values, aggregates and post-aggregates each group, sorts the groups and cuts them to the limit.
 */
public class DruidServerStandIn implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The dataSchema of each datasource, as the supervisor spec gave it. */
    private final Map<String, Map<String, Object>> schemas = new ConcurrentHashMap<>();

    /** The rows of each datasource: "__time" (epoch millis), dimensions and metrics. */
    private final Map<String, List<Map<String, Object>>> rows = new ConcurrentHashMap<>();

    private final HttpServer server;

    public DruidServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/druid/indexer/v1/leader", ex -> answer(ex, 200, url()));
        server.createContext("/druid/indexer/v1/supervisor", ex -> {
            Map<String, Object> spec = JSON.readValue(ex.getRequestBody(), Map.class);
            Map<String, Object> schema = (Map<String, Object>) spec.get("dataSchema");
            String datasource = (String) schema.get("dataSource");
            schemas.put(datasource, schema);
            rows.putIfAbsent(datasource, new CopyOnWriteArrayList<>());
            answer(ex, 200, JSON.writeValueAsString(Collections.singletonMap("id", datasource)));
        });
        server.createContext("/druid/v2", ex -> {
            try {
                answer(ex, 200, JSON.writeValueAsString(query(JSON.readValue(ex.getRequestBody(), Map.class))));
            } catch (RuntimeException e) {
                // The error body carries the message under "error", whereas Druid puts an error
                // code there and the text under "errorMessage".
                answer(ex, 500, JSON.writeValueAsString(Collections.singletonMap("error", String.valueOf(e.getMessage()))));
            }
        });
        server.start();
    }

    /** The base URL of the overlord and broker, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the supervisor would read from its Kafka topic: one event (a JSON object) of the datasource. */
    public void ingest(String datasource, Map<String, Object> event) {
        Map<String, Object> schema = schemas.get(datasource);
        if (schema == null) {
            throw new IllegalStateException("no supervisor for " + datasource);
        }
        Map<String, Object> parseSpec = (Map<String, Object>) ((Map<String, Object>) schema.get("parser")).get("parseSpec");
        Object time = event.get(((Map<String, Object>) parseSpec.get("timestampSpec")).get("column"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("__time", time instanceof Number ? ((Number) time).longValue() : DateTime.parse(String.valueOf(time)).getMillis());
        for (Object dim : (List<Object>) ((Map<String, Object>) parseSpec.get("dimensionsSpec")).get("dimensions")) {
            String name = dim instanceof Map ? (String) ((Map<String, Object>) dim).get("name") : (String) dim;
            if (event.get(name) != null) {
                // Every dimension is stored as a string, even one that dimensionsSpec declares
                // with a long, float or double type; Druid keeps such typed dimensions numeric.
                row.put(name, String.valueOf(event.get(name)));
            }
        }
        for (Map<String, Object> metric : (List<Map<String, Object>>) schema.get("metricsSpec")) {
            Object value = "count".equals(metric.get("type")) ? 1L : event.get(metric.get("fieldName"));
            if (value != null) {
                row.put((String) metric.get("name"), value instanceof Number ? value : Double.valueOf(value.toString()));
            }
        }
        rows.get(datasource).add(row);
    }

    private Object query(Map<String, Object> query) {
        String type = (String) query.get("queryType");
        List<Map<String, Object>> selected = new ArrayList<>();
        for (Map<String, Object> row : rows.getOrDefault((String) query.get("dataSource"), Collections.emptyList())) {
            if (inIntervals(query, (Long) row.get("__time")) && matches((Map<String, Object>) query.get("filter"), row)) {
                selected.add(row);
            }
        }
        if ("timeBoundary".equals(type)) {
            return timeBoundary(query, selected);
        }
        if ("groupBy".equals(type)) {
            return groupBy(query, selected);
        }
        throw new IllegalArgumentException("query type " + type + " is not served by this stand-in");
    }

    private static List<Object> timeBoundary(Map<String, Object> query, List<Map<String, Object>> selected) {
        if (selected.isEmpty()) {
            return Collections.emptyList();
        }
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (Map<String, Object> row : selected) {
            min = Math.min(min, (Long) row.get("__time"));
            max = Math.max(max, (Long) row.get("__time"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (!"maxTime".equals(query.get("bound"))) {
            result.put("minTime", iso(min));
        }
        if (!"minTime".equals(query.get("bound"))) {
            result.put("maxTime", iso(max));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("timestamp", iso("maxTime".equals(query.get("bound")) ? max : min));
        answer.put("result", result);
        return Collections.singletonList(answer);
    }

    private static List<Object> groupBy(Map<String, Object> query, List<Map<String, Object>> selected) {
        List<Map<String, Object>> dimensions = (List<Map<String, Object>>) query.getOrDefault("dimensions", Collections.emptyList());
        List<Map<String, Object>> aggregations = (List<Map<String, Object>>) query.getOrDefault("aggregations", Collections.emptyList());
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : selected) {
            List<Object> key = new ArrayList<>();
            key.add(bucket(query, (Long) row.get("__time")));
            for (Map<String, Object> dim : dimensions) {
                key.add(row.get(dim.get("dimension")));
            }
            Map<String, Object> event = groups.computeIfAbsent(key, k -> new LinkedHashMap<>());
            for (int i = 0; i < dimensions.size(); i++) {
                event.put((String) dimensions.get(i).get("outputName"), key.get(i + 1));
            }
            for (Map<String, Object> aggregation : aggregations) {
                aggregate(aggregation, (String) aggregation.get("name"), row, event);
            }
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<List<Object>, Map<String, Object>> group : groups.entrySet()) {
            for (Map<String, Object> post : (List<Map<String, Object>>) query.getOrDefault("postAggregations", Collections.emptyList())) {
                group.getValue().put((String) post.get("name"), post(post, group.getValue()));
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("version", "v1");
            item.put("timestamp", iso((Long) group.getKey().get(0)));
            item.put("event", group.getValue());
            answer.add(item);
        }
        Comparator<Map<String, Object>> order = Comparator.comparing(item -> (String) item.get("timestamp"));
        Map<String, Object> limitSpec = (Map<String, Object>) query.get("limitSpec");
        if (limitSpec != null && limitSpec.get("columns") != null) {
            order = null;
            for (Map<String, Object> column : (List<Map<String, Object>>) limitSpec.get("columns")) {
                Comparator<Map<String, Object>> by = (a, b) -> compare(((Map<String, Object>) a.get("event")).get(column.get("dimension")),
                        ((Map<String, Object>) b.get("event")).get(column.get("dimension")));
                by = "descending".equals(column.get("direction")) ? by.reversed() : by;
                order = order == null ? by : order.thenComparing(by);
            }
        }
        answer.sort(order);
        int limit = limitSpec != null && limitSpec.get("limit") != null ? ((Number) limitSpec.get("limit")).intValue() : answer.size();
        return new ArrayList<>(answer.subList(0, Math.min(limit, answer.size())));
    }

    private static void aggregate(Map<String, Object> aggregation, String name, Map<String, Object> row, Map<String, Object> event) {
        String type = (String) aggregation.get("type");
        if ("filtered".equals(type)) {
            if (matches((Map<String, Object>) aggregation.get("filter"), row)) {
                aggregate((Map<String, Object>) aggregation.get("aggregator"), name, row, event);
            } else {
                event.putIfAbsent(name, 0L);
            }
            return;
        }
        Object current = event.get(name);
        if ("count".equals(type)) {
            event.put(name, current == null ? 1L : ((Long) current) + 1);
            return;
        }
        Object field = row.get(aggregation.get("fieldName"));
        if (field == null) {
            event.putIfAbsent(name, type.startsWith("long") ? (Object) 0L : (Object) 0.0);
            return;
        }
        double value = ((Number) field).doubleValue();
        double before = current == null ? (type.endsWith("Max") ? -Double.MAX_VALUE : type.endsWith("Min") ? Double.MAX_VALUE : 0)
                : ((Number) current).doubleValue();
        double after = type.endsWith("Sum") ? before + value : type.endsWith("Max") ? Math.max(before, value)
                : type.endsWith("Min") ? Math.min(before, value) : Double.NaN;
        if (Double.isNaN(after)) {
            throw new IllegalArgumentException("aggregator " + type + " is not served by this stand-in");
        }
        event.put(name, type.startsWith("long") ? (Object) (long) after : (Object) after);
    }

    private static Object post(Map<String, Object> post, Map<String, Object> event) {
        String type = (String) post.get("type");
        if ("fieldAccess".equals(type)) {
            return event.get(post.get("fieldName"));
        }
        if ("constant".equals(type)) {
            return post.get("value");
        }
        if (!"arithmetic".equals(type)) {
            throw new IllegalArgumentException("post-aggregator " + type + " is not served by this stand-in");
        }
        String fn = (String) post.get("fn");
        Double result = null;
        for (Map<String, Object> field : (List<Map<String, Object>>) post.get("fields")) {
            Object operand = post(field, event);
            double value = operand == null ? 0 : ((Number) operand).doubleValue();
            if (result == null) {
                result = value;
            } else if ("+".equals(fn)) {
                result += value;
            } else if ("-".equals(fn)) {
                result -= value;
            } else if ("*".equals(fn)) {
                result *= value;
            } else {
                // Druid's "/" gives 0 on a division by zero
                result = value == 0 ? 0 : result / value;
            }
        }
        return result;
    }

    private static boolean matches(Map<String, Object> filter, Map<String, Object> row) {
        if (filter == null) {
            return true;
        }
        String type = (String) filter.get("type");
        Object value = row.get(filter.get("dimension"));
        switch (type) {
        case "and":
            for (Map<String, Object> field : (List<Map<String, Object>>) filter.get("fields")) {
                if (!matches(field, row)) {
                    return false;
                }
            }
            return true;
        case "not":
            return !matches((Map<String, Object>) filter.get("field"), row);
        case "selector":
            // Druid holds a missing value and "" alike
            Object wanted = filter.get("value");
            return wanted == null || "".equals(wanted) ? value == null || "".equals(value) : wanted.equals(value);
        case "in":
            return ((List<Object>) filter.get("values")).contains(value);
        default:
            throw new IllegalArgumentException("filter " + type + " is not served by this stand-in");
        }
    }

    private static boolean inIntervals(Map<String, Object> query, long time) {
        // A query without intervals is accepted here and matches every row, and a groupBy with
        // granularity all then buckets at epoch 0 (see bucket); Druid rejects a groupBy that lacks
        // intervals.
        if (query.get("intervals") == null) {
            return true;
        }
        for (Object interval : (List<Object>) query.get("intervals")) {
            if (Interval.parse(String.valueOf(interval)).contains(time)) {
                return true;
            }
        }
        return false;
    }

    /** The start of the granularity bucket of the time (ALL: the start of the query's first interval). */
    private static long bucket(Map<String, Object> query, long time) {
        // "all" and "none" are written as {"type": ...}, the periods by their name
        Object spec = query.get("granularity");
        String granularity = String.valueOf(spec instanceof Map ? ((Map<String, Object>) spec).get("type") : spec).toUpperCase();
        DateTime at = new DateTime(time, DateTimeZone.UTC);
        switch (granularity) {
        case "ALL":
            return query.get("intervals") == null ? 0 : Interval.parse(String.valueOf(((List<Object>) query.get("intervals")).get(0))).getStartMillis();
        case "NONE":
            return time;
        case "SECOND":
            return at.secondOfMinute().roundFloorCopy().getMillis();
        case "MINUTE":
            return at.minuteOfHour().roundFloorCopy().getMillis();
        case "HOUR":
            return at.hourOfDay().roundFloorCopy().getMillis();
        case "DAY":
            return at.dayOfMonth().roundFloorCopy().getMillis();
        case "WEEK":
            return at.weekOfWeekyear().roundFloorCopy().getMillis();
        case "MONTH":
            return at.monthOfYear().roundFloorCopy().getMillis();
        case "YEAR":
            return at.year().roundFloorCopy().getMillis();
        default:
            throw new IllegalArgumentException("granularity " + granularity + " is not served by this stand-in");
        }
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static String iso(long time) {
        return new DateTime(time, DateTimeZone.UTC).toString();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
