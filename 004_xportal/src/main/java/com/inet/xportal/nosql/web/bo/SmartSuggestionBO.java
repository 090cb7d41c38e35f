/*
 * Stores text suggestions, each with a keyword, ownercode, content and usage count, in the
 * "icloudplatform-suggestion" collection. The two paging suggestion overloads filter that store.
 * The three-argument overload loads a suggestion and bumps its usage, or adds it if it is absent.
 * The "_##" value marks a universal keyword or owner, so one lookup can match both shared records
 * and an owner's own records. init builds the ownercode,keyword index that these lookups filter
 * on.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SmartSuggestion;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * @Title : SmartSuggestionBO.java
 * @Package : com.inet.xportal.nosql.web.bo
 * @Description : Suggestion bussiness operation object
 */
@Named("SmartSuggestionBO")
public class SmartSuggestionBO extends MagicContentBO<SmartSuggestion> implements BeanInitiateInvoke {

	@Inject
	protected SmartSuggestionBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-suggestion");
	}

	/**
	 * Retrieve the suggestion ownercode
	 * 
	 * @return
	 * @throws WebOSBOException
	 */
	public List<String> ownerList() throws WebOSBOException {
		// An empty query makes distinct scan every record, so the list holds each ownercode value
		// in the collection once.
		return super.distinct("ownercode", new QueryImpl<JSONDB>());
	}

	/**
	 * Query the suggestion system
	 * 
	 * @param keyword
	 * @param ownerCode
	 * @param content
	 * @param offset
	 * @param limit
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<SmartSuggestion> suggestion(String keyword, String ownerCode, String content, int offset,
			int limit) throws WebOSBOException {
		// A filter is added only for a non-empty argument, and paging only for offset >= 0 or
		// limit > 0. For example, all-empty strings with offset -1 and limit 0 match every record,
		// with no paging.
		QueryImpl q = new QueryImpl();
		if (StringUtils.hasLength(content)) {
			q.field("content").like(content);
		}
		if (StringUtils.hasLength(keyword)) {
			q.field("keyword").equal(keyword);
		}
		if (StringUtils.hasLength(ownerCode)) {
			q.field("ownercode").equal(ownerCode);
		}
		if (offset >= 0) {
			q.offset(offset);
		}
		if (limit > 0) {
			q.limit(limit);
		}
		return super.query(q);
	}

	/**
	 * Query the suggestion system
	 * 
	 * @param keyword
	 * @param ownerCode
	 * @param content
	 * @param orderByIndex
	 * @param offset
	 * @param limit
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<SmartSuggestion> suggestion(String keyword, String ownerCode, String content, boolean orderByIndex,
			int offset, int limit) throws WebOSBOException {
		// Universal suggestion
		if (!StringUtils.hasLength(keyword)) {
			// An empty keyword or owner becomes the universal "_##" marker, so the query below
			// still has a value to compare.
			keyword = "_##";
		}
		if (!StringUtils.hasLength(ownerCode)) {
			ownerCode = "_##";
		}

		Query q = (Query) new QueryImpl().field("keyword").equal(keyword);
		if (StringUtils.hasLength(content)) {
			q.field("content").like(content);
		}
		// A record matches when it is universal or belongs to ownerCode. When ownerCode was empty,
		// both branches compare against "_##".
		q.and(q.or((Criteria) q.criteria("ownercode").equal("_##"),
				(Criteria) q.criteria("ownercode").equal(ownerCode)));
		if (offset >= 0) {
			q.offset(offset);
		}
		if (limit > 0) {
			q.limit(limit);
		}
		if (orderByIndex) {
			// Returns only content and usage, sorted by usage with the minus prefix so the
			// most-used entries come first.
			q.retrievedFields(true, "content", "usage").order("-usage");
		}
		return super.query((QueryImpl) q);
	}

	/**
	 * Load the suggestion and update the usage value
	 * 
	 * @param keyword
	 * @param ownerCode
	 * @param content
	 * @return
	 * @throws WebOSBOException
	 */
	public SmartSuggestion suggestion(String keyword, String ownerCode, String content) throws WebOSBOException {
		// Empty content returns a blank, unsaved SmartSuggestion without touching the store.
		if (!StringUtils.hasLength(content)) {
			return new SmartSuggestion();
		}
		// Universal suggestion
		if (!StringUtils.hasLength(keyword)) {
			keyword = "_##";
		}
		// A universal record with the same keyword and content is tried first, ahead of the
		// owner's own record.
		SmartSuggestion suggestion = super.load(((Query) ((Query) new QueryImpl().field("keyword")
				.equal(keyword)).field("ownercode").equal("_##")).field("content").equal(content));
		if (suggestion == null && StringUtils.hasLength(ownerCode)) {
			suggestion = super.load(((Query) ((Query) new QueryImpl().field("keyword").equal(keyword))
					.field("ownercode").equal(ownerCode)).field("content").equal(content));
		} else {
			// This branch runs when the universal record was found or no owner was given. In both
			// cases the owner is set to "_##", so a new record is stored as universal.
			ownerCode = "_##";
		}
		if (suggestion == null) {
			suggestion = new SmartSuggestion();
			suggestion.setKeyword(keyword);
			suggestion.setOwnercode(ownerCode);
			suggestion.setContent(content);
			// add returns the generated id. Storing it on the object lets later calls update this
			// record by uuid.
			String id = super.add(suggestion);
			// Keep the generated id
			suggestion.setUuid(id);
		} else {// Update usage
			// Usage is read, raised by one (3 becomes 4) and written back under the record's uuid.
			int index = suggestion.getUsage();
			suggestion.setUsage(index + 1);
			super.update(suggestion.getUuid(), suggestion);
		}
		return suggestion;
	}

	@Override
	protected Class<SmartSuggestion> getClassConvetor() {
		return SmartSuggestion.class;
	}

	@Override
	public void init() {
		// A compound index on ownercode and keyword, the two fields every suggestion lookup
		// filters on.
		super.ensureIndex("ownercode,keyword");
	}
}
