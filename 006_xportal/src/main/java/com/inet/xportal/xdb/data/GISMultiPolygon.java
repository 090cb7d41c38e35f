/*
 * Geometry tagged "MultiPolygon", holding a four-level coordinate array that is passed to the base
 * class.
 */
package com.inet.xportal.xdb.data;

public class GISMultiPolygon extends BaseGeometry<double[][][][]> {

    public GISMultiPolygon() {
        super();
    }

    /**
     * @param polygon
     */
    public GISMultiPolygon(double[][]... polygon) {
        // The rings given become one polygon, wrapped as the only entry.
        super( "MultiPolygon", new double[][][][] {polygon} );
    }

    /**
     * @param coordinates
     */
    public GISMultiPolygon(double[][][][] coordinates) {
        super( "MultiPolygon", coordinates );
    }

}
