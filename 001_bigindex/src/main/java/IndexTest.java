/*
 * Creates an Elasticsearch index for `GlobalMeta` documents, fills it with sample documents and
 * runs one filtered, aggregated search over them. A single static client is built first, shared by
 * every helper method, and closed at the end whatever happens. On a run where the index does not
 * yet exist, the program only creates it. The sample documents are written and searched on a later
 * run, once `isExistingIndex` reports the index. Indexing waits for each asynchronous request to
 * finish before the loop moves on.
 */
import static org.elasticsearch.index.query.QueryBuilders.boolQuery;
import static org.elasticsearch.index.query.QueryBuilders.rangeQuery;
import static org.elasticsearch.index.query.QueryBuilders.termsQuery;
import static org.elasticsearch.index.query.QueryBuilders.wildcardQuery;

import com.inet.xportal.web.docparser.MetaParser;
import com.inet.xportal.web.fulltext.data.GlobalMeta;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpHost;
import org.apache.poi.util.IOUtils;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.MainResponse;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.json.JSONException;

public class IndexTest {

	/**
	 * Every helper reads this field, so `buildRestClient` must have set it before any of them
	 * runs, or they fail with a `NullPointerException`; `main` closes it in its `finally` block.
	 */
	static RestHighLevelClient client	= null;

	public static void main(String[] args) throws IOException, JSONException {

		try {
			client = buildRestClient();

			// The two branches exclude each other, so the program has to run twice: the first run
			// creates the index, and the second run writes the documents and searches them.
			if(isExistingIndex("global_search")) {
				// One map serves the whole loop; each iteration overwrites the same three keys
				// with that iteration's values (i = 7 gives k7, x7 and z7) before `setTerms` and
				// `asJson` are called.
				Map<String, String> terms = new HashMap<String, String>();
				for (int i = 3; i < 100; i++) {
					GlobalMeta meta = new GlobalMeta();					

					meta.setApplication("testapp");
					meta.setCreatedBy(new Date());
					meta.setContent("content test " + i);
					meta.setOrganId("organId");
					meta.setPageBase64("abc");
					meta.setRoles(Arrays.asList(new String[] { "community" }));
					
					terms.put("first",  "k"+i);
					terms.put("second", "x"+i);
					terms.put("third",  "z"+i);
					
					
					meta.setTerms(terms);
					System.out.println(meta.asJson());

					// The document id is "0" followed by i, so i = 3 gives "03" and i = 42 gives
					// "042"; a later run with the same ids replaces those documents rather than
					// adding new ones.
					index("global_search", "0" + i, meta.asJson());
				}

				search("global_search");
			} else {
				
				// The index body is the JSON built from `GlobalMeta._fields`; passing true means
				// an index that already exists is not treated as an error.
				createIndex("global_search",true,MetaParser.toJson(GlobalMeta._fields));
			
			}

		} finally {
			IOUtils.closeQuietly(client);
		}

	}


	/**
	 * Asks the cluster for its info, prints the whole version object and returns just its version
	 * number string.
	 */
	private static String getVersion() throws IOException {

		MainResponse.Version version = client.info(RequestOptions.DEFAULT).getVersion();

		System.out.println(version);

		return version.getNumber();
	}

	public static void deleteIndex(final String index) throws IOException {
		client.indices().delete(new DeleteIndexRequest(index), RequestOptions.DEFAULT);
	}

	public static void createIndex(final String index, boolean ignoreIndexExistsException, final String indexSettings) throws IOException {
		CreateIndexRequest request = new CreateIndexRequest(index);

		if (indexSettings != null) {
			request.source(indexSettings, XContentType.JSON);
		}

		try {

			client.indices().create(request, RequestOptions.DEFAULT);

		} catch (ElasticsearchStatusException e) {
			// When the index already exists and `ignoreIndexExistsException` is true, neither
			// branch throws and execution goes on to the health wait. Any other status error is
			// rethrown unchanged.
			if (e.getMessage().contains("resource_already_exists_exception") && !ignoreIndexExistsException) {
				throw new RuntimeException("index already exists");
			} else if (!e.getMessage().contains("resource_already_exists_exception")) {
				throw e;
			}
		}
		// Runs whether the index was just created or already existed, so the caller only continues
		// once the index can serve requests.
		waitForHealthyIndex(index);
	}

	public static boolean isExistingIndex(final String index) throws IOException {
		return client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT);
	}

	public static void waitForHealthyIndex(final String index) throws IOException {
		// Blocks until the index reaches at least yellow health (primary shards allocated) or the
		// health request times out.
		client.cluster().health(new ClusterHealthRequest(index).waitForYellowStatus(), RequestOptions.DEFAULT);
	}

	public static void index(String index, String id, String data) throws IOException {
		// Waits until the request completes. The listener ignores both success and failure, so
		// an indexing error is never reported here.
		final CountDownLatch done = new CountDownLatch(1);
		client.indexAsync(new IndexRequest(index).id(id).source(data, XContentType.JSON), RequestOptions.DEFAULT,
				new ActionListener<IndexResponse>() {
					@Override
					public void onResponse(final IndexResponse indexResponse) {
						done.countDown();
					}

					@Override
					public void onFailure(final Exception e) {
						done.countDown();
					}
				});
		try {
			done.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before turning the interruption into an `IOException`
			// subtype that fits this method's `throws` clause.
			Thread.currentThread().interrupt();
			throw new java.io.InterruptedIOException("interrupted while indexing");
		}
	}

	private static RestHighLevelClient buildRestClient() {
		return new RestHighLevelClient(RestClient.builder(new HttpHost("203.0.113.10", 9200, "http")));
	}

	public static void search(String index) throws IOException {
		SearchRequest request = new SearchRequest(index);
		// A post filter narrows the returned hits only after aggregations run, so the
		// `termkeys.key` buckets count every document in the index. Hits need `termkeys.second`
		// equal to x10, `createdBy` after the first date and `termkeys.third.keyword` matching
		// z1*. The inner should range is optional because its bool also has a must clause. Among
		// the sample data only i = 10 has x10, and its z10 matches z1*.
		request.source(new SearchSourceBuilder()
				.postFilter(boolQuery().must(termsQuery("termkeys.second", "x10")).must(rangeQuery("createdBy").gt("2000-12-01")).must(boolQuery().must(wildcardQuery("termkeys.third.keyword","z1*")).should(rangeQuery("createdBy").from("2021-07-13").to("2021-07-18")))).aggregation(AggregationBuilders.terms("termkeys.key").field("termkeys.key"))
		);
		System.out.println(client.search(request, RequestOptions.DEFAULT));
	}

	
	
}
