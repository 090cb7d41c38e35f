/*
 * Describes a full-text index entry. The static _fields map holds its index mapping: a dynamic
 * template types any unmapped string field as text, and the named properties get fixed types.
 * toObject turns JSON text back into a GlobalMeta.
 */
package com.inet.xportal.web.fulltext.data;

import com.inet.xportal.web.fulltext.FieldBuilder;
import com.inet.xportal.web.util.MapBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description Fulltext全文索引
 *
 */
public class GlobalMeta extends IndexBase{
	
	public static final Map<String, Object> _fields = new HashMap<String, Object>();
	static {
		_fields.put("dynamic_templates",
				new Object[] { new MapBuilder().start("strings").put("match_mapping_type", "string").
				start("mapping").put("type", "text").
				end().end().asMap() });
		_fields.put("properties", new FieldBuilder().storage("pageBase64", "keyword")
				.field("roles", "keyword")
				.field("application", "text")
				.field("organId", "keyword")
				.field("created", "date", "dateOptionalTime")
				.field("content", "text")
				.asMap());
	}
	/**
	 * 类型化
	 * @param source
	 * @return
	 */
	public static GlobalMeta toObject(String source) {
		// Any failure, including malformed JSON, gives back an empty GlobalMeta instead of an
		// exception.
		try {
			return IndexBase.toObject(source, GlobalMeta.class);
		} catch (Throwable ex) {
		}
		return new GlobalMeta();
	}
	
}
