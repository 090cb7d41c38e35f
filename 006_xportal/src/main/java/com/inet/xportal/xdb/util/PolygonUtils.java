/*
 * Geometry helpers for points stored as [longitude, latitude]: they turn nested Object arrays into
 * double arrays, drop repeated points from a ring, find the centre of its bounding box and measure
 * great-circle distance. The getPolygon overloads nest: the four-level form calls the three-level
 * one, which calls the two-level one for each ring.
 */
package com.inet.xportal.xdb.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolygonUtils {
	
	public static double[][][][] getPolygon (Object[][][][] multiArea) {
		double[][][][] polygon = new double[multiArea.length][][][];
		
		int index = 0;
		for (Object[][][] poly : multiArea) {
			polygon[index++] = getPolygon(poly);
		}
		
		return polygon;
	}
	
	public static double[][][] getPolygon (Object[][][] multiShape) {
		double[][][] shape = new double[multiShape.length][][];
		
		int index = 0;
		for (Object[][] poly : multiShape) {
			shape[index++] = getPolygon(poly);
		}
		
		return shape;
	}

	/**
	 * Each entry is unboxed with (double), so it must be a Double; an Integer or Long throws
	 * ClassCastException. Only the first two entries of each coordinate are kept.
	 */
	public static double[][] getPolygon (Object[][] coordinates) {
		double[][] polygon = new double[coordinates.length][];
		
		int index = 0;
		for (Object[] coord : coordinates) {
			polygon[index++] = new double[]  {(double)coord[0], (double)coord[1]};
		}
		
		return polygon;
	}
	
	/**
	 * Each point except the last is kept only at its first appearance, compared by its "x,y" text;
	 * the last is always kept, so a closed ring stays closed. For A,B,A,C,A the result is A,B,C,A,
	 * but A,B,A leaves three points and gives null. Null or one-point input is returned unchanged.
	 */
	public static double[][] removeDuplicated(double[]... polygon) {
		if ( polygon == null || polygon.length <= 1) return polygon;

		int counter = 0;
				
		List<double[]> ps = new ArrayList<double[]>();
		
		Map<String, Boolean> tempPoints= new HashMap<String, Boolean>();
		
		for (double[] p : polygon) {
			counter++;
			
			if (counter < polygon.length) {
				String key = p[0] + "," + p[1];
				if (!tempPoints.containsKey(key)) {
				
					ps.add(p);
				
					tempPoints.put(key, true);
				}
			} else {
				ps.add(p);
			}
		}
		
		if (ps.size() > 3) {
			
			int index = 0;
			double[][] tempPolygon = new double[ps.size()][];
			
			for (double[] p : ps) {
				tempPolygon[index++] = p;
			}
			
			return tempPolygon;
		}
		
		return null;
	}
	
	/**
	 * Returns the middle of the bounding box, not the area centroid, as [longitude, latitude]; for
	 * [10,20] and [14,26] it is [12,23]. The first point seeds all four bounds, so negative
	 * coordinates work.
	 */
	public static double[] polygonCenter (double[]... polygon) {
		
		if ( polygon == null || polygon.length <= 0) return null;
		
		double maxLat = 0, minLat = 0;
		double maxLon = 0, minLon = 0;
		double centerLat = 0;
		double centerLon = 0;
		
		int index = 0;
		for (double[] coord : polygon) {
			
			double lng = coord[0];
			double lat = coord[1];
			
			if (index == 0) {
				maxLat = lat;
				minLat = lat;
				maxLon = lng;
				minLon = lng;
			} else {
				if (maxLat < lat) maxLat = lat;
				if (minLat > lat) minLat = lat;
				
				if (maxLon < lng) maxLon = lng;
				if (minLon > lng) minLon = lng;
			}
			
			index++;
		}
		
		centerLat = (maxLat + minLat) / 2;
		centerLon = (maxLon + minLon) / 2;
		
		return new double[] {centerLon, centerLat};
	}
	
	public static double distance(double[] p1, double[] p2) {
		// "M" matches neither unit branch, so the result is in miles.
		return distance(p1, p2, "M");
	}
	
	/**
	 * Great-circle distance between two [longitude, latitude] points.
	 * The result is in miles, rounded down to 2 decimals, unless unit is
	 * KILOMETER (2 decimals) or METER (no decimals).
	 * 
	 * @param p1     first point as [longitude, latitude]
	 * @param p2     second point as [longitude, latitude]
	 * @param unit   KILOMETER | METER, anything else gives miles
	 * @return the distance in the requested unit
	 */
	public static double distance(double[] p1, double[] p2, String unit) {
		
		double lat1 = p1[1];
		double lon1 = p1[0];

		double lat2 = p2[1];
		double lon2 = p2[0];
		
		double theta = lon1 - lon2;
		
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
					+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		
		// Clamping keeps acos defined when rounding pushes the cosine just past ±1, as for two
		// equal points. Degrees times 60 gives nautical miles and times 1.1515 gives statute
		// miles, so one degree along a meridian is about 69.09 miles.
		dist = rad2deg(Math.acos(Math.max(-1.0, Math.min(1.0, dist)))) * 60 * 1.1515;
		
		int decimal = 2;
		
		if ("KILOMETER".equalsIgnoreCase(unit)) {
			dist *= 1.609344;
		} else if ("METER".equalsIgnoreCase(unit)) {
			
			dist *= 1609.344;
			decimal = 0;
		}
		
		return round(dist, decimal);
	}
	
	// decimal degrees to radians
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	// radians to decimal degrees
	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * floor(value * 10^position) / 10^position
	 * 
	 * @param value
	 * @param position
	 * @return
	 */
	public static double round(double value, int position) {
		double m = Math.pow(10, position);
		return Math.floor(value * m ) / m;
	}
}
