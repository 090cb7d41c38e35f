/*
 * Moves search results between JSON and DTO form: convert builds a typed ConvergeSearchDTO from a
 * JSON search object, while converge, addList and addObject flatten a ListDTO, SearchDTO or bean
 * into the shared converged list as JSON objects tagged with _application and, when given,
 * _pageUrl. The converge methods return the total to report, and use the cached default
 * application when none is given.
 */
package com.inet.xportal.nosql.web.util;

import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class SearchDTOUtil {
	
	public static <D> ConvergeSearchDTO<D> convert(String orginSearchDTO, Class<D> entityClass){
		Map<String, Class<?>> ruleCast = null;
		return convert(JSONObject.fromObject(orginSearchDTO), entityClass, ruleCast);
	}
	
	public static <D> ConvergeSearchDTO<D> convert(String orginSearchDTO, Class<D> entityClass, Map<String, Class<?>> ruleCast){
		return convert(JSONObject.fromObject(orginSearchDTO), entityClass, ruleCast);
	}
	
	public static <D> ConvergeSearchDTO<D> convert(JSONObject orginSearchDTO, Class<D> entityClass){
		Map<String, Class<?>> ruleCast = null;
		return convert(orginSearchDTO, entityClass, ruleCast);
	}
	
	public static <D> ConvergeSearchDTO<D> convert(JSONObject orginSearchDTO, Class<D> entityClass, Map<String, Class<?>> ruleCast){
		// Items come from the "items" value when that key exists; otherwise the whole object goes
		// to the keyed transfer overload.
		List<D> items = orginSearchDTO.has("items")?
				JSONUtils.transfer(orginSearchDTO.get("items"), entityClass, ruleCast):
				JSONUtils.transfer(orginSearchDTO, "items", entityClass, ruleCast);
		String organId = "";
		if(orginSearchDTO.has("organId")) organId = orginSearchDTO.getString("organId");
		// A declared total wins over the item count; without it the total is items.size(), and
		// organId defaults to an empty string.
		if(orginSearchDTO.has("total")) return new ConvergeSearchDTO<D>(items, organId, orginSearchDTO.getInt("total"));
		return new ConvergeSearchDTO<D>(items, organId, items.size());
	}
	
	public static int converge(String application, String pageUrl, List<JSONObject> converged, Object itemsObj){
		if(itemsObj instanceof ListDTO){
			// A ListDTO has no total of its own, so 0 is passed and addList falls back to the
			// element count.
			return addList(application, pageUrl, converged, ((ListDTO<?>)itemsObj).getElements(), 0);
		}else if(itemsObj instanceof SearchDTO){
			return addList(application, pageUrl, converged, (SearchDTO<?>)itemsObj);
		}else{
			return addObject(application, pageUrl, converged, itemsObj);
		}
	}
	
	// only for Search DTO
	public static int addList(String application, String pageUrl, List<JSONObject> converged, SearchDTO<?> search){
		// Returns 0 without touching the list when there is no search or its total is below 1.
		if(search ==null || search.getTotal() < 1) return 0;
		return addList(application, pageUrl, converged, search.getItems(), search.getTotal());
	}

	public static int addList(String application, String pageUrl, List<JSONObject> converged, List<?> items, int total){
		// An empty list adds nothing and returns total unchanged, which may be 0 or negative.
		if(CollectionUtils.isEmpty(items)) return total;
		// Items that fail JSON conversion are skipped but still counted: 3 items with one skipped
		// add 2 objects yet return 3 when total was 0.
		if(total <= 0) total = items.size();
		
		for (Object object : items) {
			JSONObject one = JSONUtil.getJSONObject(object);
			if(one ==null) continue;
			one.put("_application", StringUtils.hasLength(application)? application: WebContext.INSTANCE.cache().getApplication());
			if(StringUtils.hasLength(pageUrl)) one.put("_pageUrl", pageUrl);
			converged.add(one);
		}
		return total;
	}

	// only for Bean Object
	public static int addObject(String application, String pageUrl, List<JSONObject> converged, Object itemObj){
		if(itemObj ==null) return 0;
		JSONObject one = itemObj instanceof JSONObject? (JSONObject)itemObj: JSONUtil.getJSONObject(itemObj);
		if(one != null){
			// An empty object counts 0; otherwise the count is its "mapreduce" value, or 1 without
			// that key.
			int total = one.isEmpty()? 0: MapReduceUtil.mapreduceTotal(one);
			one.put("_application", StringUtils.hasLength(application)? application: WebContext.INSTANCE.cache().getApplication());
			if(StringUtils.hasLength(pageUrl)) one.put("_pageUrl", pageUrl);
			converged.add(one);
			return total;
		}
		return 0;
	}
	

	/**
	 * @return the application, or the cached default application when none is given.
	 */
	public static String application(String application){
		return StringUtils.hasLength(application)? application: WebContext.INSTANCE.cache().getApplication();
	}
}
