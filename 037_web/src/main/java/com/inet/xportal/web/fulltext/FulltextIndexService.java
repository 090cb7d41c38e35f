package com.inet.xportal.web.fulltext;

import com.inet.xportal.web.docparser.MetaParser;
import com.inet.xportal.web.fulltext.data.CategoryMeta;
import com.inet.xportal.web.fulltext.data.GlobalMeta;
import com.inet.xportal.web.fulltext.query.QRequest;
import com.inet.xportal.web.fulltext.query.QRespone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The full-text index of the region "fulltext-index-search". Entries go into the global index, or
 * into the index of their category. This class is the service without a search engine: it keeps
 * nothing and finds nothing. An engine registers a subclass that overrides the protected and the
 * (String,String) operations.
 */
public class FulltextIndexService {
	public static final String GLOBAL_INDEX = "global_search";

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Creates the global index.
	 */
	public void create() {
		create(GLOBAL_INDEX, mappings(GlobalMeta._fields));
	}

	/**
	 * Creates the index with the given settings/mappings (JSON) unless it exists.
	 */
	public void create(String name, String metas) {
	}

	public void index(String id, GlobalMeta meta) {
		index(id, GLOBAL_INDEX, meta.asJson());
		indexTerm(GLOBAL_INDEX, meta.getOrganId(), meta.getTerms());
	}

	/**
	 * Indexes the entry in the index of its category, created on first use.
	 */
	public void index(String id, String category, CategoryMeta meta) {
		create(category, mappings(CategoryMeta._fields));
		index(id, category, meta.asJson());
		indexTerm(category, meta.getOrganId(), meta.getTerms());
	}

	protected void index(String id, String name, String jsonVals) {
	}

	public void delete(String id) {
		delete(id, GLOBAL_INDEX);
	}

	public void delete(String id, String name) {
	}

	public QRespone search(QRequest q) {
		return search(GLOBAL_INDEX, q);
	}

	public QRespone search(String name, QRequest q) {
		return new QRespone(Collections.emptyList(), 0L);
	}

	/**
	 * The term keys of the global index for the organization.
	 */
	public List<String> indexTerm(String organId) {
		return indexTerm(GLOBAL_INDEX, organId);
	}

	/**
	 * The term keys the entries of the index carry for the organization.
	 */
	public List<String> indexTerm(String indexname, String organId) {
		return new ArrayList<>();
	}

	/**
	 * Records the term keys of an indexed entry.
	 */
	protected void indexTerm(String indexname, String organId, Map<String, String> data) {
	}

	private String mappings(Map<String, Object> fields) {
		try {
			return MetaParser.toJson(Collections.singletonMap("mappings", fields));
		} catch (Exception ex) {
			logger.warn("Mappings {} could not be written.", fields, ex);
			return null;
		}
	}
}
