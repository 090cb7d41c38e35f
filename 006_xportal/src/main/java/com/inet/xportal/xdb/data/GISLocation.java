/*
 * Builds a GeoJSON Point whose coordinates array holds longitude first, then latitude.
 */
package com.inet.xportal.xdb.data;

/**
 * A GeoJSON point: coordinates [longitude, latitude].
 */
public class GISLocation extends BaseGeometry<double[]> {

    /**
     * Leaves type and coordinates null, to be filled in through the setters.
     */
    public GISLocation() {
        super();
    }

    public GISLocation(double longitude, double latitude) {
        super( "Point", new double[] {longitude, latitude} );
    }

}
