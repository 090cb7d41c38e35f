package com.inet.xportal.web.fulltext.data;

import com.inet.xportal.web.fulltext.FieldBuilder;
import com.inet.xportal.web.util.FormatUtils;
import com.inet.xportal.web.util.MapBuilder;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description Fulltext全文索引分类
 *
 */
public class CategoryMeta extends GlobalMeta {
	public static final String CONTENT_TYPE			= "type";
	public static final String TITLE     			= "title";
	public static final String MODIFIER  			= "modifier";
	public static final String MODIFIED  			= "modified";
	public static final String AUTHOR    			= "author";
	public static final String CREATED     			= "created";
	public static final String IDENTIFIER    		= "identifier";
	public static final String CONTRIBUTOR    		= "contributor";
	public static final String LANGUAGE    			= "language";
	public static final String PUBLISHER     		= "publisher";
	public static final String RELATION     		= "relation";
	public static final String RIGHTS    			= "rights";
	public static final String SOURCE    			= "source";
	public static final String DESCRIPTION    		= "description";
	public static final String COMMENTS    			= "comments";
	
	/**
	 * Index mapping fragment: any unmapped string field becomes "text", and the listed properties
	 * get fixed types. It matches GlobalMeta._fields except for the extra "category" object
	 * field. The map is static and mutable, so any change to it is seen by every user.
	 */
	public static final Map<String, Object> _fields = new HashMap<String, Object>();
	static {
		_fields.put("dynamic_templates",
				new Object[] { new MapBuilder().start("strings").put("match_mapping_type", "string").
				start("mapping").put("type", "text").
				end().end().asMap() });
		
		// "category" is the one property GlobalMeta's mapping lacks. "created" is declared as a
		// date with the dateOptionalTime format.
		_fields.put("properties", new FieldBuilder().storage("pageBase64", "keyword")
				.field("roles", "keyword")
				.field("application", "text")
				.field("organId", "keyword")
				.field("created", "date", "dateOptionalTime")
				.field("category", "object")
				.field("content", "text")
				.asMap());
		
	}
	
	/**
	 * 自定义扩展属性
	 * @param key
	 * @param value
	 * @return
	 */
	public CategoryMeta customTerm(String key, String value){
		// The first value for a key wins and later calls with the same key are ignored. Terms are
		// emitted by asJson as "<key>_string", and only when the value is non-empty.
		if (!getTerms().containsKey(key)) {
			getTerms().put(key, value);
		}
		return this;
	}
	
	/**
	 * 自定义分类属性
	 * @param key
	 * @param value
	 * @return
	 */
	public CategoryMeta customCategory(String key, Object value){
		// The first value for a key wins, as in customTerm. To replace an entry, use a doc* setter
		// with cover=true or edit getCategory() directly.
		if (!getCategory().containsKey(key)) {
			getCategory().put(key, value);
		}
		return this;
	}
	
	/**
	 * 自定义分类时间属性
	 * @param key
	 * @param value
	 * @return
	 */
	public CategoryMeta customCategory(String key, LocalDateTime value){
		// The Date overload delegates here after conversion, so both follow the same
		// first-write-wins rule.
		if (!getCategory().containsKey(key)) {
			getCategory().put(key, value);
		}
		return this;
	}
	
	/**
	 * 自定义分类时间属性
	 * @param key
	 * @param value
	 * @return
	 */
	public CategoryMeta customCategory(String key, Date value){
		return customCategory(key, FormatUtils.date2LocalDateTime(value));
	}
	
	/**
	 * 自定义修改时间
	 * @param value
	 * @return
	 */
	public CategoryMeta customCategory(LocalDateTime value, boolean cover){
		// This writes the same MODIFIED key as docModified(LocalDateTime, cover). With cover=false
		// it only fills the key when it is absent.
		if (cover || !getCategory().containsKey(CategoryMeta.MODIFIED)) {
			getCategory().put(CategoryMeta.MODIFIED, value);
		}
		return this;
	}
	
	/**
	 * 设置文档类型
	 * @param value
	 * @return
	 */
	public CategoryMeta docType(String value){
		// The one-argument doc* forms always pass cover=true and overwrite any existing value.
		return docType(value, true);
	}
	/**
	 * 设置文档类型
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docType(String value, boolean cover){
		// type, modified, created, identifier and language go into the category map. author,
		// title, modifier, contributor, publisher, relation, rights, source, description and
		// comments go into terms, which are String-only and serialised as "*_string".
		if (cover || !getCategory().containsKey(CategoryMeta.CONTENT_TYPE)) {
			getCategory().put(CategoryMeta.CONTENT_TYPE, value);
		}
		return this;
	}
	
	/**
	 * 文档作者
	 * @param value
	 * @return
	 */
	public CategoryMeta docAuthor(String value){
		return docAuthor(value, true);
	}
	
	/**
	 * 文档作者
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docAuthor(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.AUTHOR)) {
			getTerms().put(CategoryMeta.AUTHOR, value);
		}
		return this;
	}
	
	/**
	 * 文档标题
	 * @param value
	 * @return
	 */
	public CategoryMeta docTitle(String value){
		return docTitle(value, true);
	}
	
	/**
	 * 文档标题
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docTitle(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.TITLE)) {
			getTerms().put(CategoryMeta.TITLE, value);
		}
		return this;
	}
	
	/**
	 * 文档修改人
	 * @param value
	 * @return
	 */
	public CategoryMeta docModifier(String value){
		return docModifier(value, true);
	}
	
	/**
	 * 文档修改人
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docModifier(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.MODIFIER)) {
			getTerms().put(CategoryMeta.MODIFIER, value);
		}
		return this;
	}
	
	/**
	 * 文档制作人
	 * @param value
	 * @return
	 */
	public CategoryMeta docContributor(String value){
		return docContributor(value, true);
	}
	
	/**
	 * 文档制作人
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docContributor(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.CONTRIBUTOR)) {
			getTerms().put(CategoryMeta.CONTRIBUTOR, value);
		}
		return this;
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docModified(String value){
		return docModified(value, true);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docModified(String value, boolean cover){
		// The string is turned into a Date first and then converted again to LocalDateTime. Every
		// docModified overload ends in the LocalDateTime one.
		return docModified(FormatUtils.localDateTimeToDate(value), cover);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docModified(long value){
		return docModified(value, true);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docModified(long value, boolean cover){
		// The long is converted by FormatUtils.long2LocalDateTime, not via new Date(long) as in
		// IndexBase.setCreatedBy(long).
		return docModified(FormatUtils.long2LocalDateTime(value), cover);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docModified(Date value){
		return docModified(value, true);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docModified(Date value, boolean cover){
		return docModified(FormatUtils.date2LocalDateTime(value), cover);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docModified(LocalDateTime value){
		return docModified(value, true);
	}
	
	/**
	 * 修改时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docModified(LocalDateTime value, boolean cover){
		if (cover || !getCategory().containsKey(CategoryMeta.MODIFIED)) {
			getCategory().put(CategoryMeta.MODIFIED, value);
		}
		return this;
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docCreated(String value){
		return docCreated(value, true);
	}
	
	
	/**
	 * 创建时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docCreated(String value, boolean cover){
		return docCreated(FormatUtils.localDateTimeToDate(value), cover);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docCreated(long value){
		return docCreated(value, true);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docCreated(long value, boolean cover){
		return docCreated(FormatUtils.long2LocalDateTime(value), cover);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docCreated(Date value){
		return docCreated(value, true);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docCreated(Date value, boolean cover){
		return docCreated(FormatUtils.date2LocalDateTime(value), cover);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @return
	 */
	public CategoryMeta docCreated(LocalDateTime value){
		return docCreated(value, true);
	}
	
	/**
	 * 创建时间
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docCreated(LocalDateTime value, boolean cover){
		// This is the "created" entry inside the category map. It is separate from
		// IndexBase.created, which is serialised as the top-level "created" date.
		if (cover || !getCategory().containsKey(CategoryMeta.CREATED)) {
			getCategory().put(CategoryMeta.CREATED, value);
		}
		return this;
	}
	
	/**
	 * 文档标识
	 * @param value
	 * @return
	 */
	public CategoryMeta docIdentifier(String value){
		return docIdentifier(value, true);
	}
	
	/**
	 * 文档标识
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docIdentifier(String value, boolean cover){
		if (cover || !getCategory().containsKey(CategoryMeta.IDENTIFIER)) {
			getCategory().put(CategoryMeta.IDENTIFIER, value);
		}
		return this;
	}
	
	/**
	 * 文档语言
	 * @param value
	 * @return
	 */
	public CategoryMeta docLanguage(String value){
		return docLanguage(value, true);
	}
	
	/**
	 * 文档语言
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docLanguage(String value, boolean cover){
		if (cover || !getCategory().containsKey(CategoryMeta.LANGUAGE)) {
			getCategory().put(CategoryMeta.LANGUAGE, value);
		}
		return this;
	}
	
	/**
	 * 文档发布者
	 * @param value
	 * @return
	 */
	public CategoryMeta docPublisher(String value){
		return docPublisher(value, true);
	}
	
	/**
	 * 文档发布者
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docPublisher(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.PUBLISHER)) {
			getTerms().put(CategoryMeta.PUBLISHER, value);
		}
		return this;
	}
	
	/**
	 * 文档关联
	 * @param value
	 * @return
	 */
	public CategoryMeta docRelation(String value){
		return docRelation(value, true);
	}
	
	/**
	 * 文档关联
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docRelation(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.RELATION)) {
			getTerms().put(CategoryMeta.RELATION, value);
		}
		return this;
	}
		
	/**
	 * 文档权限
	 * @param value
	 * @return
	 */
	public CategoryMeta docRights(String value){
		return docRights(value, true);
	}
	
	/**
	 * 文档权限
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docRights(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.RIGHTS)) {
			getTerms().put(CategoryMeta.RIGHTS, value);
		}
		return this;
	}
	
	/**
	 * 文档来源
	 * @param value
	 * @return
	 */
	public CategoryMeta docSource(String value){
		return docSource(value, true);
	}
	
	/**
	 * 文档来源
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docSource(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.SOURCE)) {
			getTerms().put(CategoryMeta.SOURCE, value);
		}
		return this;
	}
	
	/**
	 * 文档描述
	 * @param value
	 * @return
	 */
	public CategoryMeta docDescription(String value){
		return docDescription(value, true);
	}
	
	/**
	 * 文档描述
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docDescription(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.DESCRIPTION)) {
			getTerms().put(CategoryMeta.DESCRIPTION, value);
		}
		return this;
	}
	
	/**
	 * 文档备注
	 * @param value
	 * @return
	 */
	public CategoryMeta docComments(String value){
		return docComments(value, true);
	}
	
	/**
	 * 文档备注
	 * @param value
	 * @param cover
	 * @return
	 */
	public CategoryMeta docComments(String value, boolean cover){
		if (cover || !getTerms().containsKey(CategoryMeta.COMMENTS)) {
			getTerms().put(CategoryMeta.COMMENTS, value);
		}
		return this;
	}
	
	/**
	 * 转换为GlobalMeta
	 * @return
	 */
	public GlobalMeta asGlobalMeta() {
		// This round-trips through JSON. Terms come back through the "*_string" keys, and any
		// parse failure yields an empty GlobalMeta.
		return GlobalMeta.toObject(asJson());
	}

	/**
	 * 类型化
	 * @param source
	 * @return
	 */
	public static CategoryMeta toObject(String source) {
		try {
			// Every Throwable is swallowed, so malformed input yields a fresh empty CategoryMeta.
			// Callers cannot tell a failure from an empty document.
			return IndexBase.toObject(source, CategoryMeta.class);
		} catch (Throwable ex) {
		}
		return new CategoryMeta();
	}
	
	private Map<String, Object> category     	= new HashMap<String, Object>();

	public Map<String, Object> getCategory() {
		return category;
	}

	public void setCategory(Map<String, Object> category) {
		this.category = category;
	}
	
}
