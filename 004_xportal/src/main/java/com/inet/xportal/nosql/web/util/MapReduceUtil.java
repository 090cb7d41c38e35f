package com.inet.xportal.nosql.web.util;

import com.inet.xportal.nosql.web.converge.dataservice.ConvergeAbstraction;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 *  Process for Data Converge of MapReduce.
 *  
 *  	<li>1, KeyValue: multiple key from instance by the mapreduce</li>
 *  	<li>2, list: return list format record by the mapreduce</li>
 * 
 */
public class MapReduceUtil {
	
	/**
	 * Convert multiple statistic data as Converge format for one request.
	 * @param converged
	 * @param key, with out base of mapreduce
	 * @param value
	 */
	public static void mapKeyValue(JSONObject converged, String key, Object value){
		// "keyvalue" lists the stored keys, comma-separated and without duplicates. For example,
		// adding "c" to "a,b" gives "a,b,c", and adding "b" again leaves it unchanged.
		converged.put(key, value);
		// The marker is set only once, so a total already present is not reset to 1.
		if(!converged.has("mapreduce")) converged.put("mapreduce", 1);
		if(converged.has("keyvalue")){
			String keyvalue = converged.getString("keyvalue");
			if(!CollectionUtils.asList(keyvalue.split(",")).contains(key))
				converged.put("keyvalue", keyvalue + "," + key);
		}else{
			converged.put("keyvalue", key);
		}
	}
	
	/**
	 * Convert multiple list format data as Converge format for one request.
	 * @param converged
	 * @param elements
	 */
	public static void mapListItems(JSONObject converged, Collection<?> elements){
		mapListItems(converged, elements.size(), elements);
	}

	/**
	 * Convert multiple list format data as Converge format for one request.
	 * @param converged
	 * @param total
	 * @param elements
	 */
	public static void mapListItems(JSONObject converged, int total, Collection<?> elements){
		converged.put("mapreduce", total);
		converged.put("items", elements);
	}
	
	public static int mapreduceTotal(JSONObject converged){
		// A record without the marker counts as one.
		return converged.has("mapreduce")? converged.getInt("mapreduce"): 1;
	}
	
	/**
	 * Map Reduce Data Convert for MapReduce Converge. Persistence data for Search/List, @see <code>mapListItems()</code>
	 * @param service
	 * @param reduced
	 * @param maped
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> mapreduce(ConvergeAbstraction service, JSONObject reduced, List<JSONObject> maped){
		// Only a single mapped record carrying the marker plus "keyvalue" or "items" is reduced.
		// Every other input is returned as is.
		if(maped != null && maped.size() ==1){
			JSONObject converged = maped.get(0);
			if(converged.has("mapreduce") && (converged.has("keyvalue") || converged.has("items"))){
				// mapreduce
				service.mapreduce(true);
				// key - value
				if(converged.has("keyvalue")){
					String keyvalues = converged.getString("keyvalue");
					if(StringUtils.hasLength(keyvalues)){
						for (String key : keyvalues.split(",")) {
							if(converged.has(key)){
								Object value = converged.get(key);
								if(value != null){
									// Numeric values are summed into reduced across calls, e.g. 3
									// then 4 gives 7. Non-numeric values simply replace the
									// previous one.
									if(Number.class.isInstance(value)){
										if(reduced.has(key)){
											reduced.put(key, XParamUtils.add((Number)value, (Number)reduced.get(key)));
										}else{
											reduced.put(key, value);
										}
									}else{
										reduced.put(key, value);
									}
								}
							}
						}
					}
				}
				// items
				if(converged.has("items")){ return (List<JSONObject>)converged.get("items");}
				// A key-value-only record contributes no list items.
				return new ArrayList<JSONObject>();
			}
		}
		return maped;
	}
	
}
