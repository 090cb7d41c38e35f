/*
 * Geometry tagged "Polygon", holding a three-level coordinate array that is passed to the base
 * class.
 */
package com.inet.xportal.xdb.data;

public class GISPolygon extends BaseGeometry<double[][][]> {

    public GISPolygon() {
        super();
    }

    /**
     * @param polygon
     */
    public GISPolygon(double[]... polygon) {
        // The points given form one ring, wrapped as the only entry.
        super( "Polygon", new double[][][] {polygon} );
    }

    /**
     * @param coordinates
     */
    public GISPolygon(double[][][] coordinates) {
        super( "Polygon", coordinates );
    }

}
