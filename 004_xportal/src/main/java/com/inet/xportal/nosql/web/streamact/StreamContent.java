package com.inet.xportal.nosql.web.streamact;

import java.util.Map;

/**
 * Fills an activity stream and returns the groups selected for it
 */
public interface StreamContent {

    public Map<String, String> builder(StreamActivityService service, ActivityStream target);
}
