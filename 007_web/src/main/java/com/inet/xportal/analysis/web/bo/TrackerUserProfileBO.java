/*
 * Merges JSON profile data into one record per username and type in the analysis-track-userprofile
 * collection. profile sends non-empty string values of known keys to their own fields and other
 * values to the dynProperty list, then applies one update matched on username and type.
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.TrackerUserProfile;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.DynPropperty;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("TrackerUserProfileBO")
public class TrackerUserProfileBO extends MagicContentBO<TrackerUserProfile> implements BeanInitiateInvoke {
	/**
	 * Keys that become top-level fields when their value is a non-empty string.
	 */
	static final List<String> keywords = Arrays.asList("username", "email", "phone", "fullname", "sex", "country",
			"city");
	/**
	 * Maps the dynProperty field to DynPropperty; public, static and mutable, so shared by all
	 * users of the class.
	 */
	public static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("dynProperty", DynPropperty.class);
	}

	@Inject
	@SuppressWarnings("unused")
	protected TrackerUserProfileBO(@ContentContext(context = "CloudAnalytics") MagicContentBF bf) {
		super(bf, "analysis-track-userprofile");
	}

	public void profile(String username, int type, JSONObject json) {
		// A null or empty JSON object changes nothing.
		if (json != null && !json.isEmpty()) {
			UpdateImpl update = new UpdateImpl();
			// known profile fields are set directly, the rest is collected here
			Map<String, Object> dynProperties = new HashMap<String, Object>();
			for (Object name : json.keySet()) {
				Object value = json.get(name);
				if (value == null)
					continue;
				if (value instanceof String) {
					String svalue = (String) value;
					if (StringUtils.hasLength(svalue)) {
						String sname = name.toString();
						if (keywords.contains(sname)) {
							update.set(sname, value);
						} else {
							dynProperties.put(sname, value);
						}
					}
				} else {
					// Non-string values go to dynProperty even when their key is in keywords.
					dynProperties.put(name.toString(), value);
				}
			}
			if (!dynProperties.isEmpty())
				update.set("dynProperty", getModel(new TrackerUserProfile(), dynProperties).getDynProperty());

			Query query = new QueryImpl().field("username").equal(username).field("type").equal(type);
			super.update(update, (QueryImpl) query, true);
		}
	}

	@Override
	public void init() {
		ensureIndex("username,type");
	}

	@Override
	protected Class<TrackerUserProfile> getClassConvetor() {
		return TrackerUserProfile.class;
	}

}
