/*
 * Seeds entities from a JSON array resource. initEntity(String) reads the resource text, parses it
 * into a JSONArray and passes each element to initEntity(JSONObject). That overload converts the
 * element with JSONUtil.json2Bean into the type from getClassConvetor and passes the bean to
 * initEntity(T). initEntity(T) does nothing here, so a subclass must override it for seeding to
 * have any effect.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.util.ResourceUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public abstract class InitialAbstract<T> extends MagicContentBO<T> {

	protected InitialAbstract(MagicContentBF contentBF, String collectionName) {
		super(contentBF, collectionName);
	}

	protected InitialAbstract(MagicContentBF contentBF, String collectionName,
		boolean removeEnabled) {
		super(contentBF, collectionName, removeEnabled);
	}

	protected final void initEntity(final String jsonFile) {
		String content = ResourceUtil.getResourceAsString(jsonFile);
		// A missing or empty resource ends seeding with nothing done.
		if (!StringUtils.hasLength(content))
			return;

		JSONArray jsonArray = ResourceUtil.getJsonAsArray(content);
		if (jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each element is cast to JSONObject, so a non-object element throws
				// ClassCastException at that point, after the earlier elements have been handled.
				initEntity((JSONObject) jsonArray.get(i));
			}
		}
	}

	protected void initEntity(JSONObject jsonObject) {
		initEntity(JSONUtil.json2Bean(getClassConvetor(), jsonObject));

	}

	protected void initEntity(T object) {

	}

}
