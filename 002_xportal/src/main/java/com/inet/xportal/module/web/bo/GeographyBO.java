/*
 * Stores place records, each with a point (geoloc) and optionally a region (geometry), and runs
 * spatial searches over them. The public within overloads each build one spatial condition and
 * pass it to the private within, which adds sorting, category and company filters, and paging
 * before calling rawQuery. The category methods return the distinct categories found inside an
 * area. The update overloads either create a record or overwrite an existing one with the same
 * uuid. A shared static map tells the base class which GIS types the nested fields become.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.Geography;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.BaseGeometry;
import com.inet.xportal.xdb.data.GISLocation;
import com.inet.xportal.xdb.data.GISMultiPolygon;
import com.inet.xportal.xdb.data.GISPolygon;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.PolygonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("GeographyBO")
public class GeographyBO extends MagicContentBO<Geography> implements BeanInitiateInvoke {

    /**
     * Shared by all instances through childrenConvertMap. geoloc maps to GISLocation and geometry
     * maps to GISMultiPolygon.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("geoloc", GISLocation.class);
        childrenConvert.put("geometry", GISMultiPolygon.class);
    }

    @Inject
    protected GeographyBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "geography-coordinates", true);
    }

    public SearchResult<JSONDB> within(List<String> categories, String company, int skip, int limit, double longitude,
            double latitude, double maxDistance) throws WebOSBOException {
        // Finds records whose point lies within maxDistance of the given centre, longitude first.
        return within((Query<JSONDB>) new QueryImpl().field("geoloc").within(longitude, latitude, maxDistance), categories,
                company, skip, limit);
    }

    public SearchResult<JSONDB> within(List<String> categories, String company, int skip, int limit, double longitude,
            double latitude) throws WebOSBOException {
        // Searches the stored region rather than the point: it returns records whose geometry
        // intersects the given location, that is, the areas that contain it.
        return within((Query<JSONDB>) new QueryImpl().field("geometry").intersects(new double[] {longitude, latitude}), categories,
                company, skip, limit);
    }

    public SearchResult<JSONDB> within(List<String> categories, String company, int skip, int limit,
            BaseGeometry<?> geometry) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // For a single polygon only the outer ring, index 0, is used. Any geometry that is not a
        // GISPolygon must be a GISMultiPolygon, or the cast below throws ClassCastException.
        if (geometry instanceof GISPolygon) {
            GISPolygon polygon = (GISPolygon) geometry;
            query.field("geoloc").within(polygon.getCoordinates()[0]);
        } else {
            GISMultiPolygon multiPolygon = (GISMultiPolygon) geometry;
            // Builds one OR term per polygon, each on that polygon's outer ring. A multipolygon of
            // 3 polygons gives 3 terms, and a record matches if its point lies in any of them.
            Criteria[] criteriaOrs = new Criteria[multiPolygon.getCoordinates().length];
            int index = 0;
            for (double coor[][][] : multiPolygon.getCoordinates()) {
                criteriaOrs[index++] = query.criteria("geoloc").within(coor[0]);
            }
            query.and(query.or(criteriaOrs));
        }
        return within(query, categories, company, skip, limit);
    }

    public SearchResult<JSONDB> within(List<String> categories, String company, int skip, int limit,
            double[]... coordinates) throws WebOSBOException {
        // The varargs are the polygon's vertices, given as longitude/latitude pairs.
        return within((Query<JSONDB>) new QueryImpl().field("geoloc").within(coordinates), categories, company, skip, limit);
    }

    public SearchResult<JSONDB> within(List<String> categories, String company, int skip, int limit, double lng1,
            double lat1, double lng2, double lat2, double[]... coordinates) throws WebOSBOException {
        // Two conditions on geoloc go into the same query: the box from the two corners and the
        // polygon from the varargs.
        return within((Query<JSONDB>) new QueryImpl().field("geoloc").within(lng1, lat1, lng2, lat2).field("geoloc")
                .within(coordinates), categories, company, skip, limit);
    }

    private SearchResult<JSONDB> within(Query<JSONDB> query, List<String> categories, String company, int skip,
            int limit) throws WebOSBOException {
        // Results are sorted by score and then interested, both descending. geometry is passed to
        // retrievedFields with false.
        query.order("-score,-interested").retrievedFields(false, "geometry");
        // A null or empty category list adds no filter. Otherwise a record matches if it has any
        // of the given categories.
        if (!CollectionUtils.isEmpty(categories)) {
            query.field("categories").in(categories);
        }
        if (StringUtils.hasLength(company)) {
            query.field("company").like(company);
        }
        // A skip or limit of zero or less leaves that paging bound unset.
        if (skip > 0) {
            query.offset(skip);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return rawQuery((QueryImpl) query);
    }

    public List<String> category(double lng1, double lat1, double lng2, double lat2) throws WebOSBOException {
        // categories is unwound before distinct, so each element of a record's category array
        // counts as its own value.
        return super.distinct("categories",
                (QueryImpl) new QueryImpl().field("geoloc").within(lng1, lat1, lng2, lat2).unwind("categories"));
    }

    public List<String> category(BaseGeometry<?> geoLoc) throws WebOSBOException {
        // The polygon and multipolygon handling is the same as in the geometry-based within, with
        // the same cast precondition.
        Query query = new QueryImpl().unwind("categories");
        if (geoLoc instanceof GISPolygon) {
            GISPolygon polygon = (GISPolygon) geoLoc;
            query.field("geoloc").within(polygon.getCoordinates()[0]);
        } else {
            GISMultiPolygon multiPolygon = (GISMultiPolygon) geoLoc;
            Criteria[] criteriaOrs = new Criteria[multiPolygon.getCoordinates().length];
            int index = 0;
            for (double coor[][][] : multiPolygon.getCoordinates()) {
                criteriaOrs[index++] = query.criteria("geoloc").within(coor[0]);
            }
            query.and(query.or(criteriaOrs));
        }
        return super.distinct("categories", (QueryImpl) query);
    }

    public String update(String uuid, String organId, String company, List<String> categories,
            double[]... coordinates) throws WebOSBOException {
        // Null or empty coordinates return "" without reading or writing anything.
        if (coordinates != null && coordinates.length > 0) {
            // The stored point is the polygon's centre, so the point-based searches find this
            // record by its middle.
            double[] origin = PolygonUtils.polygonCenter(coordinates);
            // An empty uuid always creates a new record. A non-empty uuid with no stored record
            // also creates one, keeping that uuid.
            Geography object = StringUtils.hasLength(uuid) ? loadByCode(uuid) : null;
            if (object == null) {
                object = new Geography();
                object.setUuid(uuid);
                object.setOrganId(organId);
                object.setCompany(company);
                object.setGeoloc(new GISLocation(origin[0], origin[1]));
                // The coordinates become the only ring of a single polygon inside the
                // multipolygon.
                object.setGeometry(new GISMultiPolygon(new double[][][] {coordinates}));
                if (!CollectionUtils.isEmpty(categories)) {
                    object.setCategories(categories);
                }
                // The new record's identifier is the one returned by add.
                uuid = super.add(object);
            } else {
                object.setGeoloc(new GISLocation(origin[0], origin[1]));
                object.setGeometry(new GISMultiPolygon(new double[][][] {coordinates}));
                object.setCompany(company);
                object.setOrganId(organId);

                // On update, an empty category list keeps the categories already stored.
                if (!CollectionUtils.isEmpty(categories)) {
                    object.setCategories(categories);
                }
                uuid = object.getUuid();
                super.update(uuid, object);
            }
            return uuid;
        } else
            return "";
    }

    /**
     * The parameters arrive latitude first, but GISLocation below is built longitude first.
     */
    public Geography update(String uuid, String organId, String company, double latitude, double longitude,
            List<String> categories) throws WebOSBOException {
        try {

            // The lookup rule is the same as in the coordinate overload: no uuid, or an unknown
            // uuid, creates a record.
            Geography object = StringUtils.hasLength(uuid) ? loadByCode(uuid) : null;
            if (object == null) {
                object = new Geography();
                object.setUuid(uuid);
                object.setOrganId(organId);
                object.setCompany(company);
                if (!CollectionUtils.isEmpty(categories)) {
                    object.setCategories(categories);
                }
                object.setGeoloc(new GISLocation(longitude, latitude));
                // The identifier returned by add is written back, so the object returned carries
                // it.
                object.setUuid(super.add(object));
            } else {
                object.setCompany(company);
                object.setOrganId(organId);

                if (!CollectionUtils.isEmpty(categories)) {
                    object.setCategories(categories);
                }
                object.setGeoloc(new GISLocation(longitude, latitude));
                super.update(object.getUuid(), object);
            }
            return object;
        } catch (Throwable e) {
            // Every failure, including exceptions from load, add or update, becomes a null return,
            // so callers must check for null.
            return null;
        }
    }

    public BaseGeometry<?> geometryByCode(String code) throws WebOSBOException {
        Geography geography = loadByCode(code);
        // Returns null when no record has this code.
        return geography != null ? geography.getGeometry() : null;
    }

    public GISLocation locationByCode(String code) throws WebOSBOException {
        Geography geography = loadByCode(code);
        return geography != null ? geography.getGeoloc() : null;
    }

    public Geography loadByCode(String code) throws WebOSBOException {
        return super.load(code);
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    protected Class<Geography> getClassConvetor() {
        return Geography.class;
    }

    @Override
    public void init() {
        // Each spatial field gets its own indexes, combined with company and with the score and
        // interested sort fields that within uses.
        ensureIndex("geoloc,company");
        ensureIndex("geoloc,score,interested");
        ensureIndex("geoloc,score,interested,company");

        ensureIndex("geometry,company");
        ensureIndex("geometry,score,interested");
        ensureIndex("geometry,score,interested,company");
    }

}
