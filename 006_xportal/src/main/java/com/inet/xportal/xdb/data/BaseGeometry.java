package com.inet.xportal.xdb.data;

/**
 * A GeoJSON geometry as MongoDB stores it: its type ("Point", "Polygon", "MultiPolygon", ...) and
 * its coordinates, longitude before latitude.
 *
 * @param <T> the coordinates array of the geometry type
 */
public class BaseGeometry<T> {

    private String type;
    private T coordinates;

    public BaseGeometry() {
    }

    public BaseGeometry(String type, T coordinates) {
        this.type = type;
        this.coordinates = coordinates;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public T getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(T coordinates) {
        this.coordinates = coordinates;
    }
}
