/*
 * Keeps location and score records keyed by usercode in "realtime-location" and runs geographic
 * searches over them. Both update methods match the record by usercode and set a single field. The
 * within variants build a geo condition on geoloc, sort by score descending and return raw JSON
 * results rather than converted objects.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.unifiedpush.model.RealtimeGeo;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.GISLocation;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("RealtimeGeoBO")
public class RealtimeGeoBO extends MagicContentBO<RealtimeGeo> implements BeanInitiateInvoke {
    /**
     * Lets the base class convert the nested geoloc value into a GISLocation when records are
     * read, through childrenConvertMap.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("geoloc", GISLocation.class);
    }

    @Inject
    protected RealtimeGeoBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "realtime-location", true);
    }

    /**
     * Sets only geoloc on the user's record, so a score set by the other update stays unchanged.
     */
    public void update(String user, double latitude, double longitude) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("usercode").equal(user);
        super.update((UpdateImpl) new UpdateImpl().set("geoloc", new GISLocation(latitude, longitude)), (QueryImpl) query, true);
    }

    public void update(String user, float score) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("usercode").equal(user);
        super.update((UpdateImpl) new UpdateImpl().set("score", score), (QueryImpl) query, true);
    }

    /**
     * Searches a circle around the given point with the given radius. The "-score" order puts
     * higher scores first. Offset and limit are applied only when above 0, so passing 0 for both
     * starts at the first result and keeps the default size.
     */
    public SearchResult<JSONDB> within(int offset, int limit, double latitude, double longitude, double radius) throws WebOSBOException {
        Query query = ((Query) new QueryImpl().field("geoloc").within(latitude, longitude, radius)).order("-score");
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return this.rawQuery((QueryImpl) query);
    }

    /**
     * Same ordering and paging as the circle search, but the area is given by the point arrays.
     */
    public SearchResult<JSONDB> within(int offset, int limit, double[]... points) throws WebOSBOException {
        Query query = ((Query) new QueryImpl().field("geoloc").within(points)).order("-score");
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return this.rawQuery((QueryImpl) query);
    }

    public SearchResult<JSONDB> within(int offset, int limit, double min_x, double min_y, double max_x, double max_y, double[]... points) throws WebOSBOException {
        // Adds a box condition from the min and max values and then a point-array condition, both
        // on geoloc, in one query, with the same ordering and paging.
        Query query = ((Query) ((Query) new QueryImpl().field("geoloc").within(min_x, min_y, max_x, max_y)).field("geoloc").within(points)).order("-score");
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return this.rawQuery((QueryImpl) query);
    }

    @Override
    public void init() {
        // The usercode indexes serve the updates' lookup, and the geoloc,score index serves the
        // within searches ordered by score.
        ensureIndex("*,usercode");
        ensureIndex("usercode");
        ensureIndex("geoloc,score");
    }

    @Override
    protected Class<RealtimeGeo> getClassConvetor() {
        return RealtimeGeo.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
}
