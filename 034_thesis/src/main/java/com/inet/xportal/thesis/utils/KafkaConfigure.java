package com.inet.xportal.thesis.utils;

import com.inet.xportal.thesis.AnalysisConstant;
import com.inet.xportal.thesis.annotation.OLAPAnnotation;
import com.inet.xportal.thesis.annotation.OLAPField;
import com.inet.xportal.thesis.annotation.OLAPMetric;
import com.inet.xportal.thesis.biolap.Aggregator;
import com.inet.xportal.thesis.bo.OlapAttributeBO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Turns an @OLAPAnnotation into the Druid dataSchema of the Kafka ingestion that feeds its
 * datasource, and registers the datasource's dimensions, measures and expressions.
 */
public final class KafkaConfigure {

    private KafkaConfigure() {
    }

    /**
     * The metric name followed by the capitalized dimension, e.g. "longMaxProcessTime"; count is
     * always "count".
     */
    public static String measureName(Aggregator.Metric metric, String dim) {
        return metric == Aggregator.Metric.count ? metric.name() : metric.name() + StringUtils.uppercaseFirstChar(dim);
    }

    /**
     * The dataSchema reads JSON events whose "timestamp" is in epoch milliseconds or ISO form. Each
     * field is a dimension of its type and each of its metrics a rolled-up measure; count adds the
     * row count. The attributes stored for the datasource are replaced: each field with its filter
     * (data service, application), each measure with its metric type, and the expressions.
     */
    public static JSONObject schemaBuilder(OLAPAnnotation olap, OlapAttributeBO attributeBO) {
        JSONArray dimensions = new JSONArray();
        JSONArray metrics = new JSONArray();
        Map<String, String[]> attrDimension = new LinkedHashMap<>();
        Map<String, String> attrMeasure = new LinkedHashMap<>();
        if (olap.count()) {
            metrics.add(metric(Aggregator.Metric.count, null));
            attrMeasure.put(measureName(Aggregator.Metric.count, null), Aggregator.Metric.count.name());
        }
        for (OLAPField field : olap.dimensions()) {
            JSONObject dimension = new JSONObject();
            dimension.put("type", field.type().name().toLowerCase());
            dimension.put("name", field.field());
            if (StringUtils.hasLength(field.multiValue())) {
                dimension.put("multiValueHandling", field.multiValue());
            }
            dimensions.add(dimension);
            attrDimension.put(field.field(), field.filter());
            for (OLAPMetric metric : field.metrics()) {
                metrics.add(metric(metric.type(), field.field()));
                attrMeasure.put(measureName(metric.type(), field.field()), metric.type().name());
            }
        }
        List<String> expressions = new ArrayList<>(Arrays.asList(olap.expression()));
        attributeBO.add(olap.datasource(), attrDimension, attrMeasure, expressions);

        JSONObject timestampSpec = new JSONObject();
        timestampSpec.put("column", AnalysisConstant.TIMESTAMP);
        timestampSpec.put("format", "auto");
        JSONObject dimensionsSpec = new JSONObject();
        dimensionsSpec.put("dimensions", dimensions);
        JSONObject parseSpec = new JSONObject();
        parseSpec.put("format", "json");
        parseSpec.put("timestampSpec", timestampSpec);
        parseSpec.put("dimensionsSpec", dimensionsSpec);
        JSONObject parser = new JSONObject();
        parser.put("type", "string");
        parser.put("parseSpec", parseSpec);
        JSONObject schema = new JSONObject();
        schema.put("dataSource", olap.datasource());
        schema.put("parser", parser);
        schema.put("metricsSpec", metrics);
        return schema;
    }

    private static JSONObject metric(Aggregator.Metric metric, String field) {
        JSONObject spec = new JSONObject();
        spec.put("type", metric.name());
        spec.put("name", measureName(metric, field));
        if (metric != Aggregator.Metric.count) {
            spec.put("fieldName", field);
        }
        return spec;
    }
}
