/*
 * Declares the OLAP datasource for the per-message analytics events recorded by
 * IoTProcessAbstraction. It sets the dimensions, the max and min of processTime, the sum of
 * dataLength and a row count. The field names match the keys that the analytics JSON is filled
 * with, so a field renamed there must be renamed here too.
 */
package com.inet.xportal.thesis.iotservice;

import com.inet.xportal.thesis.annotation.OLAPAnnotation;
import com.inet.xportal.thesis.annotation.OLAPField;
import com.inet.xportal.thesis.annotation.OLAPMetric;
import com.inet.xportal.thesis.biolap.Aggregator;
import com.inet.xportal.thesis.bo.OlapQueryAbstract;

import io.druid.data.input.impl.DimensionSchema;

import javax.inject.Named;

@Named("OLAPIoTServiceBO")
@OLAPAnnotation(
        datasource = "iot_message_analytics",
        dimensions = {
            @OLAPField(field = "clientId"),
            @OLAPField(field = "apikey"),
            @OLAPField(field = "deviceId"),
            @OLAPField(field = "vertxHost"),
            @OLAPField(field = "actionType"),
            @OLAPField(field = "command"),
            @OLAPField(field = "processTime", type = DimensionSchema.ValueType.LONG, metrics = {@OLAPMetric(type = Aggregator.Metric.longMax), @OLAPMetric(type = Aggregator.Metric.longMin)}),
            @OLAPField(field = "dataLength", type = DimensionSchema.ValueType.LONG, metrics = @OLAPMetric(type = Aggregator.Metric.longSum)),},
        applications = "CLOUD-MNGM",
        count = true
)
public class OLAPIoTServiceBO extends OlapQueryAbstract {

    // This must equal the event name passed to getAnalytics().events(...) in
    // IoTProcessAbstraction, or the queries read a datasource that is never fed.
    public static final String IOT_ANALYTICS_COLLECTION = "iot_message_analytics";
    
    @Override
    protected final String getAnalyticsType() {
      return IOT_ANALYTICS_COLLECTION;
    }

}
