/*
 * Holds the base data of a full-text index document, which is turned to and from JSON through
 * MetaParser's Jackson mapper. The ignore annotation keeps terms out of Jackson, so terms travel
 * as extra top-level fields instead. asJson adds "_string" to each key, and toObject strips it off
 * again, so the two methods must stay in step.
 */
package com.inet.xportal.web.fulltext.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.web.docparser.MetaParser;
import com.inet.xportal.web.util.FormatUtils;
import com.inet.xportal.web.util.JSONUtils;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@JsonIgnoreProperties("terms")
public class IndexBase {
	public IndexBase() {
		
	}
	
	
	public void setCreatedBy(LocalDateTime dt) {
		this.created = dt;
	}

	public void setCreatedBy(Date dt) {
		this.created = FormatUtils.date2LocalDateTime(dt);
	}
	
	/**
	 * Every setCreatedBy overload writes the same created field, and new Date(long) reads this
	 * argument as milliseconds since the epoch.
	 */
	public void setCreatedBy(long dt) {
		this.created = FormatUtils.date2LocalDateTime(new Date(dt));
	}
	
	/**
	 * 转Json
	 * @return
	 */
	public String asJson() {
		try {
			final String _json = MetaParser.prettyMapper.writeValueAsString(this);
			// With no terms, the Jackson output is returned unchanged; otherwise it is reparsed so
			// the terms can sit beside the regular fields.
			if (CollectionUtils.isEmpty(terms)) {
				return _json;
			}
			
			// 添加自定义属性项
			JSONObject obj = JSONUtils.toJson(_json);
			for (String key : terms.keySet()) {
				String value = terms.get(key);
				// Null or empty values are dropped, so a term "author" with value "Li" becomes
				// "author_string": "Li", while a blank term is not written at all.
				if (StringUtils.hasLength(value)) {
					obj.put(key + "_string", value);
				}
			}
			return obj.toString();
		} catch (Throwable ex) {
		}	
		// Any failure in writing or reparsing is swallowed and yields an empty JSON object.
		return "{}";
	}
	
	/**
	 * 类型化
	 * @param source
	 * @param type
	 * @return
	 * @throws IOException 
	 */
	public static <T extends IndexBase> T toObject(String source, Class<T> type) throws IOException {
		final JSONObject obj = JSONUtils.toJson(source);
		// Jackson fills the typed fields, and the JSONObject parsed above supplies the raw keys
		// needed for the suffixed terms.
		T out = MetaParser.fromJson(source, type);
		out.setTerms(new HashMap<String, String>());
		for (Object k : obj.keySet()) {
			String key = k.toString();
			if (key.endsWith("_string")) {
				// The 7 removed characters are the length of "_string", so "author_string" maps
				// back to "author".
				out.getTerms().put(key.substring(0, key.length() - 7), obj.getString(key));
			}
		}
		return out;
	}
	
	private String application;
	private String organId;
	private LocalDateTime created;
	private String content;
	private String pageBase64;
	private Map<String, String> terms		= new HashMap<String, String>();
	private List<String> roles           	= new ArrayList<String>();

	public String getApplication() {
		return application;
	}
	public String getOrganId() {
		return organId;
	}
	public LocalDateTime getCreated() {
		return created;
	}
	public String getContent() {
		return content;
	}
	public String getPageBase64() {
		return pageBase64;
	}
	public Map<String, String> getTerms() {
		return terms;
	}
	public List<String> getRoles() {
		return roles;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public void setOrganId(String organId) {
		this.organId = organId;
	}
	public void setCreated(LocalDateTime created) {
		this.created = created;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPageBase64(String pageBase64) {
		this.pageBase64 = pageBase64;
	}
	public void setTerms(Map<String, String> terms) {
		this.terms = terms;
	}
	public void setRoles(List<String> roles) {
		this.roles = roles;
	}
	
}
