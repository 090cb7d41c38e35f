/*
 * Backs the fulltext index service with an Elasticsearch client taken from `BigIndexConfig`. Every
 * operation first checks that an engine client is configured, and most also check that the target
 * index exists. Failures are logged as warnings and never thrown, so callers get no effect or an
 * empty result. Search converts the portable `QRequest` (paging, fields, sort, highlights, terms
 * aggregations and a recursive `FQuery` tree) into an Elasticsearch search request. It maps hits
 * and aggregation buckets back into a `QRespone`. Field keys seen per index and organ are cached
 * in a static map and registered once through `GlobalKeywordIndexBO`.
 */
package com.inet.xportal.bigindex;

import com.inet.xportal.bigindex.bo.GlobalKeywordIndexBO;
import com.inet.xportal.bigindex.provider.BigIndexConfig;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.fulltext.FulltextIndexService;
import com.inet.xportal.web.fulltext.query.BoolQuery;
import com.inet.xportal.web.fulltext.query.FQuery;
import com.inet.xportal.web.fulltext.query.MatchQuery;
import com.inet.xportal.web.fulltext.query.PrefixQuery;
import com.inet.xportal.web.fulltext.query.QRequest;
import com.inet.xportal.web.fulltext.query.QRespone;
import com.inet.xportal.web.fulltext.query.RangeQuery;
import com.inet.xportal.web.fulltext.query.TermQuery;
import com.inet.xportal.web.fulltext.query.TermsAggregation;
import com.inet.xportal.web.fulltext.query.WildcardQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.util.StringUtils;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.json.JSONObject;

@XPortalOverride(region = "fulltext-index-search")
public class CloudBigIndexService extends FulltextIndexService {

	private final BigIndexConfig configBO;
	
	private final GlobalKeywordIndexBO keywordBO;
	
	/**
	 * Keyed by index name and organ id joined with "/"; the lists are guarded by synchronizing on
	 * the list itself, not on the map.
	 */
	private static final ConcurrentHashMap<String, List<String>> terms = new ConcurrentHashMap<>();

	public CloudBigIndexService() {
		// Both beans must be assigned before the `engineEnabled` check on the next lines, because
		// that check reads `configBO`.
		this.configBO = WebContext.INSTANCE.cache().getBean(BigIndexConfig.class);
		this.keywordBO = WebContext.INSTANCE.cache().getBean(GlobalKeywordIndexBO.class);
		if (engineEnabled()) {
			create();
		}
	}

	public boolean engineEnabled() {

		// The engine is re-read from the config on every call, so each operation follows whatever
		// engine the config currently holds.
		if (this.configBO.getEngine() != null) {
			return true;
		}

		return false;
	}

	// remembers the keys seen per index and registers only the new ones
	@Override
	protected void indexTerm(String indexname,String organId,Map<String,String> data) {
		// A static map shared by all instances. A key is registered once per index and organId for
		// the process lifetime.
		List<String> keys = terms.computeIfAbsent(indexname + "/" + organId, k -> new ArrayList<>());
		// `computeIfAbsent` only makes creating the list atomic. The `contains`/`add` pair needs
		// this lock so two threads cannot both see a key as new and register it twice. Example: a
		// first call with first and second registers both, and a later call with second and third
		// registers only third.
		synchronized (keys) {
			for(String key:data.keySet()) {
				if(!keys.contains(key)) {
					keys.add(key);
					keywordBO.keyRegister(indexname, organId, key);
				}
			}
		}
	}
	
	@Override
	public List<String> indexTerm(String indexname,String organId) {
		// Answers from `keywordBO`, not from the static in-memory map.
		return keywordBO.keys(indexname,organId);
	}
	
	@Override
	public void create(String name, String metas) {

		try {
			if (engineEnabled()) {
				if(!exists(name)) {
					logger.debug("create {}  with {}", name, metas);
					// Runs only when the index is missing, and passes true so an index created
					// concurrently between the check and the create is tolerated.
					createIndex(name, true,metas);
				}
			}
		} catch (Throwable ex) {
			logger.warn("Index {} is created fail.", name, ex);
		}
	}

	@Override
	protected void index(String id, String name, String jsonVals) {

		try {
			if (engineEnabled()) {
				// Writes only into an index that already exists; a document for a missing index is
				// skipped without a warning. Indexing with an id already present replaces that
				// document.
				if(exists(name)) {
					logger.debug("index {}  with {}", name, jsonVals);
					configBO.getEngine().index(new IndexRequest(name).id(id).source(jsonVals, XContentType.JSON),
							RequestOptions.DEFAULT);
				}
			}
		} catch (Throwable ex) {
			logger.warn("Index {} data {} fail.", name, jsonVals, ex);
		}

	}

	@Override
	public void delete(String id, String name) {

		try {
			if (engineEnabled()) {
				if(exists(name)) {
					logger.debug("delete {}  with {}", name, id);
					configBO.getEngine().delete(new DeleteRequest(name, id), RequestOptions.DEFAULT);
				}
			}
		} catch (Throwable ex) {
			logger.warn("Index {} data {} fail.", name, id, ex);
		}

	}

	@Override
	public QRespone search(String name, QRequest q) {

		try {
			if (engineEnabled()) {
				if(exists(name)) {
					SearchRequest request = new SearchRequest();
					request.indices(name);
					
					SearchSourceBuilder ssb = new SearchSourceBuilder();
					// Limit and offset are applied only when positive; otherwise Elasticsearch's
					// defaults apply (10 hits starting at 0).
					if(q.getLimit()>0) {
						ssb.size(q.getLimit());
					}
					if(q.getOffset()>0) {
						ssb.from(q.getOffset());
					}
					if(!q.getFields().isEmpty()) {
						// Restricts the returned `_source` to the requested fields, with no
						// exclude list.
						ssb.fetchSource(q.getFields().toArray(new String[0]), null);
					}
					if(q.getQuery()!=null) {
						ssb.query(toElasticsearchQuery(q.getQuery()));
					}
					if(StringUtils.hasLength(q.getSort())) {
						ssb.sort(q.getSort());
					}
					HighlightBuilder highlightBuilder = new HighlightBuilder();
					for(String highlighter:q.getHighlighters()) {
						highlightBuilder.field(highlighter);
					}
					// A highlighter is attached only when at least one field was requested.
					if(!highlightBuilder.fields().isEmpty()) {
						ssb.highlighter(highlightBuilder);
					}
					for(TermsAggregation ta:q.getAggregations()) {
						ssb.aggregation(AggregationBuilders.terms(ta.getName()).field(ta.getField()));
					}
					request.source(ssb);
					// Lenient options make unavailable or missing indices produce no error and no
					// hits from them.
					request.indicesOptions(IndicesOptions.LENIENT_EXPAND_OPEN);
					
					SearchResponse response = configBO.getEngine().search(request, RequestOptions.DEFAULT);
					if(response.getHits()!=null) {
						List<JSONObject> items = new ArrayList<>();
						for(SearchHit hit:response.getHits()) {
							// Each hit becomes its source fields plus `docId` and `score`.
							// Highlight fragments are turned into plain strings per field, for
							// example a field content with two fragments maps to an array of two
							// strings.
							JSONObject jsb = new JSONObject(hit.getSourceAsMap());
							jsb.put("docId", hit.getId());
							jsb.put("score", hit.getScore());
							if(hit.getHighlightFields()!=null) {
								Map<String,String[]> highlight = new HashMap<>();
								hit.getHighlightFields().forEach((key,value)->{
									String[] texts = new String[value.fragments().length];
									for(int i =  0;i<value.fragments().length;i++) {
										Text text = value.fragments()[i];
										texts[i] = text.string();
									}
									highlight.put(key, texts);
								});
								jsb.put("highlight",highlight);
							}
							items.add(jsb);
						}
						QRespone qr = new QRespone(items,response.getHits().getTotalHits().value);
						if(response.getAggregations()!=null) {
							// This local map shadows the static terms field. The cast to `Terms`
							// on each aggregation holds because only terms aggregations are added
							// above. Each bucket becomes a row of key and document count.
							Map<String,List<Object[]>> terms = new HashMap<>();
							for(String key:response.getAggregations().asMap().keySet()) {
								List<Object[]> zeile = new ArrayList<>();
								Terms aggreration = response.getAggregations().get(key);
								for(Terms.Bucket bucket:aggreration.getBuckets()) {
									zeile.add(new Object[] {bucket.getKeyAsString(),bucket.getDocCount()});
								}
								terms.put(key, zeile);
							}
							qr.setTerms(terms);
						}
						return qr;
					}
				}
			}
		} catch (Throwable ex) {
			logger.warn("Index {} search {} fail.", name, q, ex);
		}
		// Reached when no engine is configured, the index does not exist, or anything above threw.
		// That includes an unsupported query type, so callers cannot tell these cases from a
		// search with no hits.
		return new QRespone(Arrays.asList(), 0L);
	}

	private void createIndex(final String index, boolean ignoreIndexExistsException, final String indexSettings) throws IOException {
		CreateIndexRequest request = new CreateIndexRequest(index);

		if (indexSettings != null) {
			request.source(indexSettings, XContentType.JSON);
		}

		try {

			configBO.getEngine().indices().create(request, RequestOptions.DEFAULT);

		} catch (ElasticsearchStatusException e) {
			// When the index already exists and `ignoreIndexExistsException` is true, nothing is
			// thrown and the health wait still runs. Any other status error is rethrown.
			if (e.getMessage().contains("resource_already_exists_exception") && !ignoreIndexExistsException) {
				throw new RuntimeException("index already exists");
			} else if (!e.getMessage().contains("resource_already_exists_exception")) {
				throw e;
			}
		}
		waitForHealthyIndex(index);
	}

	private void waitForHealthyIndex(final String index) throws IOException {
		// Waits until the index is at least yellow or the request times out; does nothing when no
		// engine is configured.
		if (engineEnabled()) {
			configBO.getEngine().cluster().health(new ClusterHealthRequest(index).waitForYellowStatus(),
					RequestOptions.DEFAULT);
		}
	}

	private boolean exists(final String index) throws IOException {
		if (engineEnabled()) {
			if(configBO.getEngine().indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
				return true;
			}
		}
		// Also returns false when no engine is configured, which makes the callers skip their
		// work.
		return false;
	}
	
    /**
     * Translates the query tree recursively, one Elasticsearch builder per node.
     */
    private QueryBuilder toElasticsearchQuery(FQuery query) {
        
        if (query instanceof WildcardQuery) {
            WildcardQuery equery = (WildcardQuery) query;
            return QueryBuilders.wildcardQuery(equery.getField(), equery.getValue());
        }

        if (query instanceof TermQuery) {
            TermQuery equery = (TermQuery) query;
            return QueryBuilders.termQuery(equery.getField(), equery.getValue());
        }

        if (query instanceof MatchQuery) {
            MatchQuery equery = (MatchQuery) query;
            return QueryBuilders.matchQuery(equery.getField(), equery.getValue());
        }

        if (query instanceof PrefixQuery) {
            PrefixQuery equery = (PrefixQuery) query;
            return QueryBuilders.prefixQuery(equery.getField(), equery.getValue());
        }

        if (query instanceof RangeQuery) {
            RangeQuery equery = (RangeQuery) query;
            // Dates are given as ISO text or epoch milliseconds; the format is not used on other fields.
            RangeQueryBuilder rangeQuery = QueryBuilders.rangeQuery(equery.getField()).format("date_optional_time||epoch_millis");
            // A missing bound leaves that side open; bounds given with from and to are inclusive
            // by default.
            if (equery.getFrom() != null) {
                rangeQuery.from(equery.getFrom());
            }

            if (equery.getTo() != null) {
                rangeQuery.to(equery.getTo());
            }

            return rangeQuery;
        }

        if (query instanceof BoolQuery) {
            BoolQuery equery = (BoolQuery) query;
            BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();

            // must: all clauses match; otherwise any of them (should).
            for (FQuery clause : equery.getClauses()) {
                // The must flag applies to every clause of this node. A should-only bool requires
                // at least one clause to match, and a node with no clauses matches every document.
                if (equery.isMust()) {
                    boolQuery.must(toElasticsearchQuery(clause));
                } else {
                    boolQuery.should(toElasticsearchQuery(clause));
                }
            }

            return boolQuery;
        }

        // Reached for any query type not handled above; in search this exception is caught and
        // yields the empty response.
        throw new IllegalArgumentException("Query " + query.getClass().getSimpleName() + " not implemented yet");
    }

}
