/*
 * Builds native OLAP queries as JSON with Druid-style builders, runs them through the injected
 * broker and shapes the returned rows into TimeBound, FilterValue or JSONObject results. Each
 * public entry point (boundary, filterDimension, query) first restricts to the given firm ids
 * through firmFilter. It then adds optional application and per-dimension filters and hands
 * everything to a protected builder (timeBoundary, topN, groupBy). That builder serializes the
 * query and passes the string to queryBO.query. DruidRetry helpers turn the raw list of maps into
 * results. getContext and splitBy are overridable hooks. The class keeps no state apart from the
 * injected broker.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.thesis.biolap.Aggregator;
import com.inet.xportal.thesis.biolap.Aggregators;
import com.inet.xportal.thesis.biolap.Dimension;
import com.inet.xportal.thesis.biolap.Filter;
import com.inet.xportal.thesis.biolap.GroupHaving;
import com.inet.xportal.thesis.biolap.Limit;
import com.inet.xportal.thesis.biolap.MetricSpec;
import com.inet.xportal.thesis.biolap.Page;
import com.inet.xportal.thesis.biolap.PostAggExpr;
import com.inet.xportal.thesis.biolap.PostAggregators;
import com.inet.xportal.thesis.biolap.SearchSpec;
import com.inet.xportal.thesis.biolap.SegmentSpec;
import com.inet.xportal.thesis.biolap.data.FilterValue;
import com.inet.xportal.thesis.biolap.data.OlapParam;
import com.inet.xportal.thesis.biolap.data.TimeBound;
import com.inet.xportal.thesis.biolap.query.GroupBy;
import com.inet.xportal.thesis.biolap.query.Search;
import com.inet.xportal.thesis.biolap.query.Select;
import com.inet.xportal.thesis.biolap.query.TimeBoundary;
import com.inet.xportal.thesis.biolap.query.TimeSeries;
import com.inet.xportal.thesis.biolap.query.TopN;
import com.inet.xportal.thesis.utils.DruidRetry;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;

import io.druid.java.util.common.granularity.Granularity;
import io.druid.java.util.common.granularity.GranularityType;
import io.druid.query.dimension.DimensionSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.NonNull;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.joda.time.Interval;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("OlapQueryBO")
public class OlapQueryBO {
    protected static final Logger logger = LoggerFactory.getLogger(OlapQueryBO.class);
    /**
     * Broker client shared by every protected builder: it takes the serialized query string and
     * returns the raw result rows as a list of maps.
     */
    @Inject
    private DruidBrokerBO queryBO;
    
    /**
     * data range of firms in cloud
     * @return null if no data found
     */
    public final TimeBound boundary(String datasource, List<String> organIds) {
        // An empty application fails the hasLength test in the overload, so only the firm filter
        // is applied.
        return boundary(datasource, organIds, "");
    }
    
    /**
     * data range of firms in cloud
     * @return null if no data found
     */
    public final TimeBound boundary(String datasource, List<String> organIds, String application) {
        logger.debug("timeBoundary of firms is running...");
        // With an application, the firm filter is ANDed with an equality on application. Example:
        // organIds [a, b] and application crm give and(organId in [a, b], application = crm).
        // Without one, the firm filter alone is used.
        Filter filter = StringUtils.hasLength(application) ? Filter.builder().and(
                firmFilter(organIds).getDimFilter(),
                Filter.builder().equal("application", application).getDimFilter()) : firmFilter(organIds);
        // Any failure, including errors thrown by the broker or by result parsing, is logged at
        // warn level and ends in null. Callers therefore get null both when there is no data and
        // when the query failed.
        try {
            return DruidRetry.resultTimeBoundary(timeBoundary(
                    datasource,
                    null,
                    filter));
        } catch (Throwable ex) {
            logger.warn("timeBoundary executed fail.", ex);
        }
        return null;
    }
    
    protected final List<Map<String, Object>> timeBoundary(String datasource,
                    Boolean bound,
                    Filter filter) throws WebOSBOException {
        // The builder output is turned into its string form because the broker accepts the query
        // as JSON text.
        String json = TimeBoundary.builder()
                .source(datasource)
                .maxTime(bound)
                .filter(filter)
                .build().toString();
        logger.debug("timeBoundary query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * @param dimension filter dimension name
     * @param limit topn
     */
    public final List<FilterValue> filterDimension(String datasource, long from, long to, String dimension, int limit, List<String> firmIds) {
        // Passes an empty application and no extra filter map, so only the firm and not-null
        // filters apply.
        return filterDimension(datasource, from, to, dimension, limit, firmIds, "", null);
    }
    
    /**
     * @param dimension filter dimension name
     * @param limit topn
     */
    public final List<FilterValue> filterDimension(String datasource, long from, long to, String dimension, int limit, List<String> firmIds, String application, Map<String, List<String>> filterMap) {
        logger.debug("topN of firms is running...");
        // Collects the dimension filters that are ANDed into one Filter for the topN call. The
        // firm filter and the not-null filter are always added, so the list is never empty.
        List filters = new ArrayList<>();
        filters.add(firmFilter(firmIds).getDimFilter());
        // The not-null filter on the requested dimension drops rows that carry no value for it, so
        // a missing value does not show up among the top values.
        filters.add(Filter.builder().notNull(dimension).getDimFilter());
        if (StringUtils.hasLength(application)) {
            filters.add(Filter.builder().equal("application", application).getDimFilter());
        }
        if (!CollectionUtils.isEmpty(filterMap)) {
            for (String dim : filterMap.keySet()) {
                List<String> dimValues = filterMap.get(dim);
                if (!CollectionUtils.isEmpty(dimValues)) {
                    logger.debug("more filter with {} dimension", dim);
                    // A single value becomes an equality filter and several values an in filter.
                    // Example: {status: [open]} gives status = open, while {status: [open,
                    // closed]} gives status in [open, closed]. Dimensions whose list is null or
                    // empty add no filter.
                    if (dimValues.size() > 1) {
                        filters.add(Filter.builder().in(dim, dimValues).getDimFilter());
                    } else {
                        filters.add(Filter.builder().equal(dim, dimValues.get(0)).getDimFilter());
                    }
                }
            }
        }
        logger.debug("filterDimension is quering...");
        // ALL granularity yields one bucket over the whole interval. A limit of zero or less
        // becomes Integer.MAX_VALUE, which removes any practical cap. Values are ranked by the
        // numeric metric named count, with a count aggregator supplied alongside.
        List<Map<String, Object>> items = topN(datasource, Granularity.fromString(GranularityType.ALL.name()),
                Arrays.asList(DruidRetry.interval(from, to)),
                limit <= 0 ? Integer.MAX_VALUE : limit,
                Dimension.dimension(dimension),
                MetricSpec.builder().numeric("count"),
                new Aggregators().count(),
                null,
                Filter.builder().and(filters));
        logger.debug("filterDimension {} with result {}", dimension, items);
        List<FilterValue> dimensions = new ArrayList<>();
        // jsonItem reduces the row list to one JSONObject or null. Its result entry can be a
        // single object or an array of rows, and each row is mapped through getDimension for the
        // requested dimension.
        JSONObject result = DruidRetry.jsonItem(items); //defaut получаем только первый результат.
        if (result != null && JSONUtils.hasKey(result, "result")) {
            Object temp = result.get("result");
            if (temp instanceof JSONObject) {
                dimensions.add(DruidRetry.getDimension(dimension, (JSONObject) temp));
            } else if (temp instanceof JSONArray) {
                JSONArray array = (JSONArray) temp;
                for (int i = 0; i < array.size(); i++) {
                    dimensions.add(DruidRetry.getDimension(dimension, (JSONObject)array.get(i)));
                }
            }
        }
        // Empty when there was no item, no result key, or a result that is neither an object nor
        // an array.
        return dimensions;
    }
    
    public final List<JSONObject> query(String datasource, List<String> firmIds, OlapParam param) {
        // Uses an empty application, so no application filter is added.
        return query(datasource, firmIds, "", param);
    }
    
    public final List<JSONObject> query(String datasource, List<String> firmIds, String application, OlapParam param) {
        logger.debug("groupBy of firms is running...");
        List filters = new ArrayList<>();
        filters.add(firmFilter(firmIds).getDimFilter());
        if (StringUtils.hasLength(application)) {
            filters.add(Filter.builder().equal("application", application).getDimFilter());
        }
        // Filter values are comma-separated strings. Example: status=open,closed becomes status in
        // [open, closed], and status=open becomes status = open. Empty values are skipped.
        if (!CollectionUtils.isEmpty(param.getFilter())) {
            for (String dim : param.getFilter().keySet()) {
                String value = param.getFilter().get(dim);
                if (StringUtils.hasLength(value)) {
                    String[] arr = value.split(",");
                    if (arr.length > 1) {
                        filters.add(Filter.builder().in(dim, Arrays.asList(arr)).getDimFilter());
                    } else {
                        filters.add(Filter.builder().equal(dim, arr[0]).getDimFilter());
                    }
                }
            }
        }
        // A dimension flagged false gets a not-null filter, so rows lacking it are dropped. One
        // flagged true keeps rows with no value. Every key, whatever its flag, becomes a grouping
        // dimension in the groupBy call below.
        if (!CollectionUtils.isEmpty(param.getDimensions())) {
            for (String dim : param.getDimensions().keySet()) {
                boolean check = param.getDimensions().get(dim);
                if (!check) {
                    filters.add(Filter.builder().notNull(dim).getDimFilter());
                }
            }
        }
        // The limit spec depends on what is set. Example: orderBy revenue,count with limit 0
        // orders on both columns without a cap. The same orderBy with limit 10 orders and caps at
        // 10. Limit 10 with no orderBy only caps. When neither is set, limit stays null and no
        // limit spec is sent.
        Limit limit = null;
        if (StringUtils.hasLength(param.getOrderBy()) || param.getLimit() > 0) {
            if (param.getLimit() <= 0) {
                limit = Limit.builder().order(Arrays.asList(param.getOrderBy().split(",")), false);
            } else if (StringUtils.hasLength(param.getOrderBy())) {
                limit = Limit.builder().withOrder(param.getLimit(), Arrays.asList(param.getOrderBy().split(",")), false);
            } else {
                limit = Limit.builder().limit(param.getLimit());
            }
        }
        // Each measure name gives both the metric type, through Aggregator.Metric.value, and the
        // output name. Example: measure count adds a count metric output as count.
        Aggregators aggregators = new Aggregators();
        if (!CollectionUtils.isEmpty(param.getMeasures())) {
            for (String measure : param.getMeasures()) {
                logger.debug("Aggregators {} is added", measure);
                aggregators.metric(Aggregator.Metric.value(measure), measure, measure);
            }
            // Subgroups are read only when at least one measure is present. Each key must have at
            // least three parts split by a slash, or indexing arr[2] throws. Example:
            // count/status/open with value open,pending gives name countOpen and
            // subgroup(countOpen, count, status, [open, pending]).
            if (!CollectionUtils.isEmpty(param.getSubgroup())) {
                for (String dim : param.getSubgroup().keySet()) {
                    String[] arr = dim.split("/");
                    String name = arr[0] + StringUtils.uppercaseFirstChar(arr[2]);
                    logger.debug("Aggregators {} of subgroup {} is added", arr[0], name);
                    aggregators.subgroup(name,
                            arr[0],
                            arr[1],
                            Arrays.asList(param.getSubgroup().get(dim).split(",")));
                }
            }
            logger.debug("Aggregators {} found.", aggregators);
        }
        // Each expression is parsed against the aggregators built above. aggregate stays null when
        // no expressions are given.
        PostAggregators aggregate = null;
        if (!CollectionUtils.isEmpty(param.getExpressions())) {
            aggregate = PostAggregators.builder();
            for (String expression : param.getExpressions()) {
                aggregate.add(new PostAggExpr(expression).exp(aggregators));
            }
        }
        // splitOn is parsed as the bucket granularity, fromTime and toTime form the single
        // interval, and the dimension keys become the grouping dimensions. No having clause is
        // sent. jsonItems converts the returned rows into JSONObject items.
        return DruidRetry.jsonItems(groupBy(datasource,
                Granularity.fromString(param.getSplitOn()),
                Arrays.asList(DruidRetry.interval(param.getFromTime(), param.getToTime())),
                Dimension.dimensions(param.getDimensions().keySet()),
                limit,
                aggregators,
                aggregate,
                null,
                Filter.builder().and(filters)));
    }
    
    /**
     * Checks datasource, granularity and intervals and throws NullPointerException naming the
     * missing one before any query is built. The aggregators, post-aggregators, descending flag
     * and filter may be null.
     */
    protected final List<Map<String, Object>> timeSeries(@NonNull String datasource,
                    @NonNull String granularity,
                    @NonNull List<Interval> intervals,
                    Boolean descending,
                    Aggregators aggregators,
                    PostAggregators postAggregators,
                    Filter filter) throws WebOSBOException {
        if (datasource == null) {
            throw new NullPointerException("datasource");
        }
        if (granularity == null) {
            throw new NullPointerException("granularity");
        }
        if (intervals == null) {
            throw new NullPointerException("intervals");
        }
        // Every builder here except select passes getContext, so a subclass override reaches each
        // of them.
        String json = TimeSeries.builder()
                .source(datasource)
                .intervals(intervals)
                .granularity(granularity)
                .descending(descending)
                .context(getContext())
                .aggregator(aggregators)
                .postAggregator(postAggregators)
                .filter(filter)
                .build().toString();
        logger.debug("timeSeries query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * Rejects a null datasource, granularity, intervals, threshold, orderBy or metricSpec with a
     * NullPointerException naming it. orderBy is the dimension whose values are ranked (reported
     * as dimension) and metricSpec is the metric they are ranked by (reported as metric).
     */
    protected final List<Map<String, Object>> topN(@NonNull String datasource,
                    @NonNull Granularity granularity,
                    @NonNull List<Interval> intervals,
                    @NonNull Integer threshold,
                    @NonNull DimensionSpec orderBy,
                    @NonNull MetricSpec metricSpec,
                    Aggregators aggregators,
                    PostAggregators postAggregators,
                    Filter filter) throws WebOSBOException {
        if (datasource == null) {
            throw new NullPointerException("datasource");
        }
        if (granularity == null) {
            throw new NullPointerException("granularity");
        }
        if (intervals == null) {
            throw new NullPointerException("intervals");
        }
        if (threshold == null) {
            throw new NullPointerException("threshold");
        }
        if (orderBy == null) {
            throw new NullPointerException("dimension");
        }
        if (metricSpec == null) {
            throw new NullPointerException("metric");
        }
        String json = TopN.builder()
                .source(datasource)
                .threshold(threshold)
                .intervals(intervals)
                .dimension(orderBy)
                .granularity(granularity)
                .metric(metricSpec)
                .context(getContext())
                .aggregator(aggregators)
                .postAggregator(postAggregators)
                .filter(filter)
                .build().toString();
        logger.debug("TopN query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * datasource, granularity, intervals and dimensions are required and checked up front. limit,
     * having, aggregators, post-aggregators and filter may be null.
     */
    protected final List<Map<String, Object>> groupBy(@NonNull String datasource,
                    @NonNull Granularity granularity,
                    @NonNull List<Interval> intervals,
                    @NonNull List<DimensionSpec> dimensions,
                    Limit limit,
                    Aggregators aggregators,
                    PostAggregators postAggregators,
                    GroupHaving having,
                    Filter filter) throws WebOSBOException {
        if (datasource == null) {
            throw new NullPointerException("datasource");
        }
        if (granularity == null) {
            throw new NullPointerException("granularity");
        }
        if (intervals == null) {
            throw new NullPointerException("intervals");
        }
        if (dimensions == null) {
            throw new NullPointerException("dimensions");
        }
        String json = GroupBy.builder()
                .source(datasource)
                .intervals(intervals)
                .granularity(granularity)
                .dimensions(dimensions)
                .limit(limit)
                .having(having)
                .aggregator(aggregators)
                .postAggregator(postAggregators)
                .filter(filter)
                .context(getContext())
                .build().toString();
        logger.debug("groupBy query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * Requires datasource, granularity, intervals and searchSpec. dimensions, limit, order and
     * filter are optional.
     */
    protected final List<Map<String, Object>> search(@NonNull String datasource,
                    @NonNull Granularity granularity,
                    @NonNull List<Interval> intervals,
                    @NonNull SearchSpec searchSpec,
                    List<DimensionSpec> dimensions,
                    Integer limit,
                    String order,
                    Filter filter) throws WebOSBOException {
        if (datasource == null) {
            throw new NullPointerException("datasource");
        }
        if (granularity == null) {
            throw new NullPointerException("granularity");
        }
        if (intervals == null) {
            throw new NullPointerException("intervals");
        }
        if (searchSpec == null) {
            throw new NullPointerException("searchSpec");
        }
        String json = Search.builder()
                .source(datasource)
                .granularity(granularity)
                .intervals(intervals)
                .query(searchSpec)
                .orderBy(order)
                .limit(limit)
                .dimensions(dimensions)
                .filter(filter)
                .context(getContext())
                .build().toString();
        logger.debug("Search query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * Requires datasource, the segment intervals and the paging spec. Unlike the other builders it
     * sends no query context, and its granularity is optional.
     */
    protected final List<Map<String, Object>> select(@NonNull String datasource,
                    @NonNull SegmentSpec intervals,
                    @NonNull Page paging,
                    Granularity granularity,
                    List<DimensionSpec> dimensions,
                    List<String> metrics,
                    Boolean descending,
                    Filter filter) throws WebOSBOException {
        if (datasource == null) {
            throw new NullPointerException("datasource");
        }
        if (intervals == null) {
            throw new NullPointerException("intervals");
        }
        if (paging == null) {
            throw new NullPointerException("paging");
        }
        String json = Select.builder()
                .source(datasource)
                .intervals(intervals)
                .paging(paging)
                .dimensions(dimensions)
                .metrics(metrics)
                .descending(descending)
                .granularity(granularity)
                .filter(filter)
                .build().toString();
        logger.debug("Select query: {}", json);
        return queryBO.query(json);
    }
    
    /**
     * Overridable default split granularity, given as the name of the HOUR granularity type.
     */
    protected String splitBy() {
        return GranularityType.HOUR.name();
    }
    
    /**
     * One firm id gives an equality on organId; any other count gives an in filter over the whole
     * list.
     */
    protected final Filter firmFilter(List<String> firmIds) {
        if (firmIds.size() == 1) {
            return Filter.builder().equal("organId", firmIds.get(0));
        } else {
            return Filter.builder().in("organId", firmIds);
        }
    }

    /**
     * Hook for a per-query context map. It returns null here, and that null is what the
     * context-aware builders pass on.
     */
    protected Map<String, Object> getContext() {
        return null;
    }
    
    /**
     * Returns null for a null or empty name instead of building a dimension spec.
     */
    protected final DimensionSpec dimension(String dimension) {
        if (StringUtils.hasLength(dimension)) {
            return Dimension.dimension(dimension);
        }
        return null;
    }
    
    /**
     * Builds a numeric ranking metric for the given name, or returns null when the name is null or
     * empty.
     */
    protected final MetricSpec orderBy(String order) {
        if (StringUtils.hasLength(order)) {
            return MetricSpec.builder().numeric(order);
        }
        return null;
    }
    
}
