/*
 * Talks over HTTP to a remote data service using a token pair held in static fields and refreshed
 * on demand from SiteProfileUtil.lotusProxy(). The first entry of the pair is the base URI for
 * every request, and the second is sent in the Authorization header. The catalog methods fetch
 * JSON and reshape it. The query methods get a job ID for the SQL from DataSSJobManager, then
 * fetch paged results, retrying while the response carries errorMessage. DataSSQuery wraps a
 * DataSSBuilder whose data-service name is resolved per database, and it carries the paging used
 * by query(DataSSQuery).
 */
package com.inet.xportal.nosql.web.dss;

import com.inet.xportal.nosql.web.bo.DataSSQueryBO;
import com.inet.xportal.nosql.web.bo.DataSSSourceBO;
import com.inet.xportal.nosql.web.cache.DataSSJobManager;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.HttpClientUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSSProvider extends OverrideBase {
	protected final static Logger logger = LoggerFactory.getLogger(DataSSProvider.class);

	public static final String DATA_AS_SERVICE = "data-as-service";

	/**
	 * Expiry moment, compared with System.currentTimeMillis(). A value of zero or less forces a
	 * refresh.
	 */
	private static long tokenTime = 0;
	/**
	 * Passed to the job manager when it obtains a job ID, and defaults to 1 when the profile does
	 * not supply it.
	 */
	private static int expiredInDay = 1;
	/**
	 * Holds the base URI in entry 0 and the auth token in entry 1. It is static, so all instances
	 * share it.
	 */
	private static String[] token = null;

	public DataSSProvider() {
		super(DATA_AS_SERVICE);
	}

	/**
	 * Expects dssToken() to return base URI, token, expiry time and an optional day count. A null
	 * or shorter result leaves the previous token in place, so the return value can stay null.
	 */
	public static String[] token() {
		// 检查token是否有效，如果时间已经超过过期时间，则重新获取token。
		if (token == null || tokenTime <= 0 || System.currentTimeMillis() > tokenTime) {
			Object[] objects = SiteProfileUtil.lotusProxy().dssToken();
			if (objects != null && objects.length > 2) {
				tokenTime = (long) objects[2];
				if (objects.length > 3) {
					// When present, the fourth element must be an Integer for this cast to
					// succeed.
					expiredInDay = (int) objects[3];
				} else {
					expiredInDay = 1;
				}

				token = new String[] { (String) objects[0], (String) objects[1] };
			}
		}
		return token;
	}

	public static String nameFormat(String dbtype, String dssname, String folder) {
		return dbtype + "/" + dssname + "/" + folder;
	}

	/**
	 * Reverses nameFormat above. For example, "mysql/src/sales" splits into ["mysql", "src",
	 * "sales"].
	 */
	public static String[] nameFormat(String dataAsService) {
		return dataAsService.split("/");
	}

	/**
	 * 根据Key前组生成唯一的Key。
	 * 
	 * @param key
	 *            Key前组
	 * @return 唯一的Key
	 */
	public static String keyGenerator(String key) {
		return StringUUID.uniqueToken(key);
	}

	public static Map<String, String> headers(String token) {
		Map<String, String> headers = new HashMap<String, String>();
		// The token is appended directly after the "_dremio" prefix, with no space.
		headers.put("Authorization", "_dremio" + token);
		headers.put("cache-control", "no-cache");
		return headers;
	}

	/**
	 * Returns an empty object when the name is empty, no token is available, or the request or
	 * parse fails. Failures are logged, not thrown.
	 */
	public final JSONObject database(String databaseName) {
		JSONObject database = new JSONObject();
		ByteArrayOutputStream buffer = null;
		String[] material = token();
		if (StringUtils.hasLength(databaseName) && material != null && material.length > 1) {
			try {
				buffer = new ByteArrayOutputStream();
				HttpClientUtils.getJsonStream(buffer, PageUtil.uriBuilder(material[0], "api/v3/catalog/" + databaseName), headers(material[1]));
				JSONObject toBeObject = JSONObject.fromObject(new String(buffer.toByteArray()));
				if (toBeObject != null) {
					database.put("name", toBeObject.get("name"));
					database.put("type", toBeObject.get("type"));
					if (JSONUtils.hasKey(toBeObject, "config")) {
						database.put("config", toBeObject.get("config"));
					}
					if (JSONUtils.hasKey(toBeObject, "children")) {
						JSONArray children = toBeObject.getJSONArray("children");
						// The children are kept under "items", stripped of id, containerType and
						// type.
						for (int i = 0; i < children.size(); i++) {
							// delete unused keys
							children.getJSONObject(i).remove("id");
							children.getJSONObject(i).remove("containerType");
							children.getJSONObject(i).remove("type");
						}
						database.put("items", children);
					}
				}
			} catch (Throwable throwable) {
				logger.error("Database {} executed fail.", databaseName, throwable);
			} finally {
				IOUtils.closeQuietly(buffer);
			}
		}
		return database;
	}

	/**
	 * Collects catalog entries whose containerType is SOURCE and whose type is CONTAINER, mapping
	 * each id to its path. A failure is logged and yields whatever had been collected, possibly
	 * nothing.
	 */
	public final Map<String, Object> sources() {
		Map<String, Object> map = new HashMap<String, Object>();
		ByteArrayOutputStream buffer = null;
		String[] material = token();
		if (material != null && material.length > 1) {
			try {
				buffer = new ByteArrayOutputStream();
				HttpClientUtils.getJsonStream(buffer, PageUtil.uriBuilder(material[0], "api/v3/catalog"), headers(material[1]));
				JSONObject dssObject = JSONObject.fromObject(new String(buffer.toByteArray()));
				if (dssObject != null && JSONUtils.hasKey(dssObject, "data")) {
					JSONArray array = dssObject.getJSONArray("data");
					for (int i = 0; i < array.size(); i++) {
						JSONObject item = array.getJSONObject(i);
						if (JSONUtils.hasKey(item, "type") && JSONUtils.hasKey(item, "containerType") && "SOURCE".equals(item.getString("containerType")) && "CONTAINER".equals(item.getString("type"))) {
							map.put(item.getString("id"), item.get("path"));
						}
					}
				}
			} catch (Throwable throwable) {
				logger.error("Sources executed fail.", throwable);
			} finally {
				IOUtils.closeQuietly(buffer);
			}
		}
		return map;
	}

	/**
	 * Lists the datasetName of each physical dataset in the named folder of a source. Unlike
	 * database and sources, a failure here is rethrown as WebOSBOException.
	 */
	public final List<String> folders(String dssname, String name) {
		List<String> folders = new ArrayList<String>();
		if (StringUtils.hasLength(dssname) && StringUtils.hasLength(name)) {
			ByteArrayOutputStream buffer = null;
			String[] material = token();
			if (material != null && material.length > 1) {
				try {
					buffer = new ByteArrayOutputStream();
					HttpClientUtils.getJsonStream(buffer, PageUtil.uriBuilder(material[0], "apiv2/source/" + dssname + "/folder/" + name), headers(material[1]));
					JSONObject folderObject = JSONObject.fromObject(new String(buffer.toByteArray()));
					if (folderObject != null && JSONUtils.hasKey(folderObject, "contents")) {
						JSONObject contentsObject = folderObject.getJSONObject("contents");
						if (JSONUtils.hasKey(contentsObject, "physicalDatasets")) {
							JSONArray array = contentsObject.getJSONArray("physicalDatasets");
							for (int i = 0; i < array.size(); i++) {
								JSONObject item = array.getJSONObject(i);
								if (item != null && JSONUtils.hasKey(item, "datasetName")) {
									folders.add(item.getString("datasetName"));
								}
							}
						}
					}
				} catch (Throwable throwable) {
					logger.error("Folders of {} executed fail.", name, throwable);
					throw new WebOSBOException("Folders of " + name + " fail.", throwable);
				} finally {
					IOUtils.closeQuietly(buffer);
				}
			}
		}
		return folders;
	}

	/**
	 * Hands the job ID to DataSSQueryBO.jobIDRemove. jobResult calls this when a result reports
	 * errorMessage.
	 */
	public final void cancelJob(String jobID) {
		WebContext.INSTANCE.cache().getBean(DataSSQueryBO.class).jobIDRemove(jobID);
	}

	/**
	 * 依据builder生成的SQL，分页获取数据。
	 */
	public final JSONObject openquery(DataSSBuilder builder, int offset, int limit) {
		return query(builder.toString(), offset, limit);
	}

	/**
	 * 依据query生成的SQL及其中的分页参数获取数据。
	 * 
	 * @param query
	 *            查询
	 * @return 获取到的数据
	 * @throws WebOSBOException
	 *             操作异常时抛出
	 */
	public final JSONObject query(DataSSQuery query) throws WebOSBOException {
		return query(query.toString(), query.offset, query.limit);
	}

	/**
	 * Tries up to three times while the response carries errorMessage. After the third failure,
	 * that error response is returned as-is. An exception from jobResult is not retried and
	 * propagates. An empty query gives an empty object.
	 */
	public final JSONObject query(String query, int offset, int limit) throws WebOSBOException {
		JSONObject resultObject = null;
		if (StringUtils.hasLength(query)) {
			String[] material = token();
			// 结果中含有errorMessage时重做，最多3次。
			for (int i = 0; i < 3; i++) {
				resultObject = jobResult(material, query, offset, limit);
				if (resultObject != null && resultObject.has("errorMessage")) {
					continue;
				} else {
					break;
				}
			}
		}
		return resultObject == null ? new JSONObject() : resultObject;
	}

	private JSONObject jobResult(String[] material, String query, int offset, int limit) {
		ByteArrayOutputStream buffer = null;
		if (material != null && material.length > 1) {
			try {
				// The job ID is looked up by the query text and expiredInDay, and each retry in
				// query repeats this lookup.
				String jobID = DataSSJobManager.INSTANCE.job().getJobID(query, expiredInDay);
				logger.debug("Query {} to {}", query, jobID);
				if (StringUtils.hasLength(jobID)) {
					buffer = new ByteArrayOutputStream();
					// 附加limit和offset分页参数
					String uri = PageUtil.uriBuilder(material[0], "api/v3/job/" + jobID + "/results");
					// Example: limit 20 and offset 40 append "?limit=20&offset=40". Limit 0 and
					// offset 40 append "?offset=40", and zeros add nothing.
					if (limit > 0) {
						uri = uri + "?limit=" + limit;
						if (offset > 0) {
							uri = uri + "&offset=" + offset;
						}
					} else {
						if (offset > 0) {
							uri = uri + "?offset=" + offset;
						}
					}
					HttpClientUtils.getJsonStream(buffer, uri, headers(material[1]));
					JSONObject json = JSONObject.fromObject(new String(buffer.toByteArray()));
					if (json != null) {
						// An error result cancels its job and drops moreInfo, while a successful
						// result drops its schema before being returned.
						if (json.has("errorMessage")) {
							cancelJob(jobID);
							json.remove("moreInfo");
						} else {
							if (JSONUtils.hasKey(json, "schema")) {
								json.remove("schema");
							}
						}
						return json;
					}
				}
			} catch (Throwable throwable) {
				logger.warn("Query {} executed fail.", query, throwable);
				throw new WebOSBOException("Query " + query + " fail.", throwable);
			} finally {
				IOUtils.closeQuietly(buffer);
			}
		}
		// Reached when no token is available or no job ID was obtained, and query treats this
		// empty object as a success.
		return new JSONObject();
	}

	public DataSSQuery queryBuilder(String dbname) {
		// Uses the current application from the web context.
		return queryBuilder(WebContext.INSTANCE.cache().getApplication(), dbname);
	}

	public DataSSQuery queryBuilder(String application, String dbname) {
		return new DataSSQuery(application, dbname);
	}

	public class DataSSQuery {
		private final DataSSBuilder builder;

		private int offset = 0;
		/**
		 * Paging defaults to the first 20 rows.
		 */
		private int limit = 20;

		private DataSSQuery(String application, String dbname) {
			// The data-service name comes from DataSSSourceBO for this database and application,
			// so table names get qualified by fullFolder.
			this.builder = new DataSSBuilder(WebContext.INSTANCE.cache().getBean(DataSSSourceBO.class).loadDssName(dbname, application), dbname);
		}

		public final DataSSQuery select(String column, String alias) {
			this.builder.select(column, alias);
			return this;
		}

		public final DataSSQuery from(String table) {
			this.builder.from(table);
			return this;
		}

		public DataSSQuery from(DataSSQuery query) {
			this.builder.from(query.builder);
			return this;
		}

		public final DataSSQuery join(DataSSQuery query) {
			this.builder.join(query.builder);
			return this;
		}

		public final DataSSQuery innerJoin(DataSSQuery query, String leftColumn, String rightColumn) {
			this.builder.innerJoin(query.builder, leftColumn, rightColumn);
			return this;
		}

		public final DataSSQuery leftJoin(DataSSQuery query, String leftColumn, String rightColumn) {
			this.builder.leftJoin(query.builder, leftColumn, rightColumn);
			return this;
		}

		public final DataSSQuery rightJoin(DataSSQuery query, String leftColumn, String rightColumn) {
			this.builder.rightJoin(query.builder, leftColumn, rightColumn);
			return this;
		}

		public final DataSSQuery fullJoin(DataSSQuery query, String leftColumn, String rightColumn) {
			this.builder.fullJoin(query.builder, leftColumn, rightColumn);
			return this;
		}

		public final DataSSQuery where(String condition) {
			this.builder.where(condition);
			return this;
		}

		public final DataSSQuery restrict(String... values) {
			this.builder.restrict(values);
			return this;
		}

		public final DataSSQuery groupBy(String groupBy) {
			this.builder.groupBy(groupBy);
			return this;
		}

		/**
		 * Resets the offset to 0 as well as setting the limit.
		 */
		public DataSSQuery limit(int limit) {
			return limit(0, limit);
		}

		public DataSSQuery limit(int offset, int limit) {
			this.limit = limit;
			this.offset = offset;
			return this;
		}

		/**
		 * Renders only the SQL, and query(DataSSQuery) passes offset and limit separately as URI
		 * parameters.
		 */
		@Override
		public String toString() {
			return this.builder.toString();
		}
	}
}
