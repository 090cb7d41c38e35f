package com.inet.xportal.xdb.query.impl;

import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.CriteriaJoin;
import com.inet.xportal.xdb.query.FieldCriteria;
import com.inet.xportal.xdb.query.FieldEnd;
import com.inet.xportal.xdb.query.FilterOperator;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.util.JSONUtil;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.CodeWScope;

/**
 * The query builder: the criteria added through field, criteria, and and or make the filter
 * document; order, projection, group, pipeline, offset and limit are read by the store to build
 * the find or the aggregation.
 *
 * @param <T> the document type of the query result
 */
public class QueryImpl<T extends Document> extends CriteriaContainerImpl implements Query<T> {

	private final Document baseQuery = new Document();
	private final Map<String, Object> overriedFields = new HashMap<String, Object>();
	private final List<Document> pipelines = new ArrayList<Document>();
	private DBObject sortObject;
	private DBObject fieldsObject;
	private Document group;
	private String fulltext;
	private boolean fulltextSort;
	private String indexHint;
	private int limit;
	private int offset;
	private int batchSize;
	// Counting is on unless switched off: callers read the total of a search result.
	private boolean countSuported = true;
	private boolean snapshotted;
	private boolean noTimeout;
	private boolean tail;
	private boolean tail_await_data;
	private boolean unicodeCase;
	private boolean emptyQuery = true;

	public QueryImpl() {
		this(CriteriaJoin.AND);
	}

	/**
	 * The join method combines the criteria added on this query.
	 */
	public QueryImpl(CriteriaJoin joinMethod) {
		super(joinMethod);
		this.query = this;
	}

	/**
	 * A container for the criteria of one criteria(field) call on the parent query.
	 */
	QueryImpl(CriteriaContainerImpl parent) {
		super(CriteriaJoin.AND);
		this.query = parent.query;
		this.unicodeCase = parent.query.isUnicodeCase();
	}

	/**
	 * Starts from the given filter; criteria added later go beside it.
	 */
	public QueryImpl(DBObject baseQuery) {
		this();
		if (baseQuery != null) {
			where(new Document(baseQuery.toMap()));
		}
	}

	/**
	 * A fresh filter document on each call: the base filter, the criteria, then each overried
	 * field that no criterion of this query names.
	 */
	public Document getQueryObject() {
		Document obj = new Document(baseQuery);
		addTo(obj);
		for (Map.Entry<String, Object> entry : overriedFields.entrySet()) {
			if (hasCriteria(entry.getKey())) {
				continue;
			}
			final Object[] overried = (Object[]) entry.getValue();
			Document restrict = new Document();
			new FieldCriteria(entry.getKey(), (FilterOperator) overried[0], overried[1], unicodeCase).addTo(restrict);
			if (obj.containsKey(entry.getKey())) {
				obj = new Document("$and", Arrays.asList(obj, restrict));
			} else {
				obj.putAll(restrict);
			}
		}
		return obj;
	}

	private boolean hasCriteria(String field) {
		for (Criteria c : children) {
			if (field.equals(c.getFieldName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Query<T> filter(String field, Object value) {
		add(new FieldCriteria(field, FilterOperator.EQUAL, value, unicodeCase));
		return this;
	}

	@Override
	public FieldEnd<? extends Query<T>> field(String field) {
		return new FieldEndImpl<QueryImpl<T>>(this, field, unicodeCase);
	}

	/**
	 * The criterion goes into its own container on this query, so it can be handed to and, or.
	 */
	@Override
	public FieldEnd<? extends CriteriaContainerImpl> criteria(String field) {
		final QueryImpl<T> container = new QueryImpl<T>(this);
		add(container);
		return new FieldEndImpl<QueryImpl<T>>(container, field, unicodeCase);
	}

	@Override
	public Query<T> where(Document query) {
		if (query != null) {
			baseQuery.putAll(query);
		}
		return this;
	}

	@Override
	public Query<T> where(String javaScript) {
		baseQuery.append("$where", javaScript);
		return this;
	}

	@Override
	public Query<T> where(CodeWScope code) {
		baseQuery.append("$where", code);
		return this;
	}

	/**
	 * @param fields comma separated, "-name" descending, "name" or "+name" ascending
	 */
	@Override
	public Query<T> order(String fields) {
		sortObject = new BasicDBObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (field.startsWith("-")) {
				sortObject.put(field.substring(1), -1);
			} else if (field.startsWith("+")) {
				sortObject.put(field.substring(1), 1);
			} else if (field.length() > 0) {
				sortObject.put(field, 1);
			}
		}
		return this;
	}

	@Override
	public Query<T> compare(String leftField, String rightField) {
		return compare(FilterOperator.EQUAL, leftField, rightField);
	}

	@Override
	public Query<T> compare(FilterOperator operator, String leftField, String rightField) {
		final Document expr = new Document(operator.val(), Arrays.asList("$" + leftField, "$" + rightField));
		final Object prior = baseQuery.get(FilterOperator.EXPR.val());
		baseQuery.append(FilterOperator.EXPR.val(),
				prior == null ? expr : new Document("$and", Arrays.asList(prior, expr)));
		return this;
	}

	/**
	 * @param stage a stage document, or a list of them
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Query<T> pipeline(Object stage) {
		if (stage instanceof List) {
			for (Object one : (List<Object>) stage) {
				pipeline(one);
			}
		} else if (stage instanceof Map) {
			pipelines.add(new Document((Map<String, Object>) stage));
		} else if (stage != null) {
			pipelines.add(JSONUtil.getDocument(stage));
		}
		return this;
	}

	@Override
	public Query<T> pipeline(String operator, Object field) {
		pipelines.add(new Document(operator, field));
		return this;
	}

	@Override
	public Query<T> projection(DBObject projection) {
		fieldsObject = projection;
		return this;
	}

	@Override
	public Query<T> projection(String... projection) {
		for (String key : projection) {
			fields().put(key, 1);
		}
		return this;
	}

	@Override
	public Query<T> projection(String key, Document value) {
		fields().put(key, value);
		return this;
	}

	private DBObject fields() {
		if (fieldsObject == null) {
			fieldsObject = new BasicDBObject();
		}
		return fieldsObject;
	}

	private Document group() {
		if (group == null) {
			group = new Document("_id", null);
		}
		return group;
	}

	/**
	 * Groups by the fields, without accumulators.
	 */
	@Override
	public Query<T> group(String... fields) {
		return group(GroupOperator.NONE, fields);
	}

	/**
	 * @param dbObject the _id of the group
	 */
	@Override
	public Query<T> group(DBObject dbObject) {
		group().put("_id", dbObject);
		return this;
	}

	/**
	 * @param group the whole $group document
	 */
	@Override
	public Query<T> groupEx(DBObject group) {
		this.group = new Document(group.toMap());
		return this;
	}

	@Override
	public Query<T> group(GroupOperator operator, String... key) {
		return group(operator, true, key);
	}

	/**
	 * With groupAll the keys join the group _id ({key: "$key"}). Each key then gets the
	 * accumulator of the operator ({key: {$first: "$key"}}); COUNT adds {count: {$sum: 1}} and NONE
	 * adds nothing.
	 */
	@Override
	public Query<T> group(GroupOperator operator, boolean groupAll, String... key) {
		Document group = group();
		if (groupAll) {
			Document id = group.get("_id") instanceof Document ? (Document) group.get("_id") : new Document();
			for (String k : key) {
				id.append(k, "$" + k);
			}
			group.put("_id", id);
		}
		if (GroupOperator.COUNT.equals(operator)) {
			group.put("count", new Document(operator.val(), 1));
		} else if (!GroupOperator.NONE.equals(operator)) {
			for (String k : key) {
				if (!"_id".equals(k)) {
					group.put(k, new Document(operator.val(), "$" + k));
				}
			}
		}
		return this;
	}

	@Override
	public Query<T> group(String field, DBObject expression) {
		group().put(field, expression);
		return this;
	}

	@Override
	public Query<T> group(String key, GroupOperator operator, DBObject dbObject) {
		group().put(key, new Document(operator.val(), dbObject));
		return this;
	}

	@Override
	public Query<T> group(String key, GroupOperator operator, String param) {
		group().put(key, new Document(operator.val(), param));
		return this;
	}

	@Override
	public Query<T> match(DBObject match) {
		return pipeline("$match", match);
	}

	@Override
	public Query<T> unwind(String key) {
		return pipeline("$unwind", "$" + key);
	}

	@Override
	public Query<T> limit(int key) {
		limit = key;
		return this;
	}

	@Override
	public Query<T> batchSize(int key) {
		batchSize = key;
		return this;
	}

	/**
	 * The operator and value replace the condition that criteria of this query set on the field;
	 * without such a criterion they are added to the filter.
	 */
	@Override
	public Query<T> overried(String field, FilterOperator operator, Object value) {
		overriedFields.put(field, new Object[] { operator, value });
		return this;
	}

	@Override
	public Query<T> offset(int key) {
		offset = key;
		return this;
	}

	@Override
	public Query<T> count(boolean key) {
		countSuported = key;
		return this;
	}

	@Override
	public Query<T> fulltext(String key) {
		fulltext = key;
		return this;
	}

	@Override
	public Query<T> fulltext(String key, boolean caseSensitive) {
		return fulltext(key);
	}

	@Override
	public Query<T> hintIndex(String indexFieldname) {
		indexHint = indexFieldname;
		return this;
	}

	@Override
	public Query<T> retrievedFields(boolean include, String... field) {
		for (String key : field) {
			fields().put(key, include ? 1 : 0);
		}
		return this;
	}

	@Override
	public Query<T> enableSnapshotMode() {
		snapshotted = true;
		return this;
	}

	@Override
	public Query<T> disableSnapshotMode() {
		snapshotted = false;
		return this;
	}

	@Override
	public Query<T> disableCursorTimeout() {
		noTimeout = true;
		return this;
	}

	@Override
	public Query<T> enableCursorTimeout() {
		noTimeout = false;
		return this;
	}

	@Override
	public Query<T> enableUnicodeCase() {
		unicodeCase = true;
		return this;
	}

	public Map<String, Object> getOverriedFields() {
		return overriedFields;
	}

	public void setEmptyQuery(boolean emptyQuery) {
		this.emptyQuery = emptyQuery;
	}

	public boolean isEmptyQuery() {
		return emptyQuery;
	}

	public boolean isUnicodeCase() {
		return unicodeCase;
	}

	public DBObject getSortObject() {
		return sortObject;
	}

	public DBObject getFieldsObject() {
		return fieldsObject;
	}

	public Document getGroup() {
		return group;
	}

	public List<Document> getPipelines() {
		return pipelines;
	}

	public String getFulltext() {
		return fulltext;
	}

	public boolean isFulltextSort() {
		return fulltextSort;
	}

	public String getIndexHint() {
		return indexHint;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public boolean isCountSuported() {
		return countSuported;
	}

	public boolean isSnapshotted() {
		return snapshotted;
	}

	public boolean isNoTimeout() {
		return noTimeout;
	}

	public boolean isTail() {
		return tail;
	}

	public boolean isTail_await_data() {
		return tail_await_data;
	}

	/**
	 * The index keys of a comma separated list: "-name" descending, "+name" or "name" ascending,
	 * "@name" hashed.
	 */
	public static Document parseFieldsString(String indexName) {
		Document keys = new Document();
		for (String key : indexName.split(",")) {
			key = key.trim();
			if (key.startsWith("-")) {
				keys.append(key.substring(1), -1);
			} else if (key.startsWith("+")) {
				keys.append(key.substring(1), 1);
			} else if (key.startsWith("@")) {
				keys.append(key.substring(1), "hashed");
			} else if (key.length() > 0) {
				keys.append(key, 1);
			}
		}
		return keys;
	}

	public static Document parseFieldsString(String indexName, IndexOptions indexOption) {
		return parseFieldsString(indexName);
	}

	/**
	 * @return the hashed ("@name") field of the index list, the key to shard the collection by;
	 *         "" when there is none
	 */
	public static String parseShardKey(String indexName) {
		if (indexName != null) {
			for (String key : indexName.split(",")) {
				key = key.trim();
				if (key.startsWith("@") && key.length() > 1) {
					return key.substring(1);
				}
			}
		}
		return "";
	}

	@Override
	public String toString() {
		return getQueryObject() + (sortObject == null ? "" : " sort " + sortObject);
	}
}
