/*
 * Brings join specifications to one list of arrays, optionally putting a shared foreign field in
 * front of each.
 */
package com.inet.xportal.xdb.util;

import java.util.ArrayList;
import java.util.List;

public class QueryUtil {

	public static List<Object[]> joinBuilder (String foreignField, String[] ... joins){
		
		List<Object[]> joinList = new ArrayList<Object[]>();
		
		for (String[] join : joins) {
			// A 4-entry join is kept whole. A 2-entry join gets the foreign field prepended, and
			// any other length keeps only its first three entries after the field, so it needs at
			// least three.
			if (
					foreignField == null
					|| foreignField.length() ==0 
					|| join.length == 4) {
				joinList.add(join);

			} else if (join.length == 2) {
				joinList.add(new String[] {foreignField, join[0], join[1]});
			} else {
				joinList.add(new String[] {foreignField, join[0], join[1], join[2]});
			}
		}
			
		return joinList;
	}
	
	public static List<Object[]> joinBuilder (String[] ... joins) {
		return joinBuilder(null, joins);
	}
	
	
}
