package com.inet.xportal.web.filter;

import com.inet.xportal.web.data.AIEvent;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Default no-op big data analytics extension point.
 */
public class BigDataAnalytics
{
	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Get current data lake status.
	 * 
	 * @return true if the data lake is working, otherwise return false.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public boolean dataLake()
	{
		// The default reports the data lake as not working. Subclasses that connect to a real
		// platform override this and the other methods here; this class keeps every call harmless.
		return false;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Smart invoke the function on big data platform and save the result to data lake. 
	 * @<code>
	 * 		x = smartInvoke(..)
	 * </code>
	 * 
	 * @<code>
	 * 		create(x, ..)
	 * 		insert(x, ..)
	 * </code>
	 * 
	 * @param functionName function name.
	 * @param tableName table name to save result. if the table does not exist, create it.
	 * @param parameters parameters.
	 * @return the invoke result.
	 * @param <T> result type.
	 * @throws WebOSBOException if the function invoke fail.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public <T> T smartInvoke(String functionName, String tableName, Object... parameters) throws WebOSBOException
	{
		// The default ignores the function, table and parameters and returns null for any result
		// type, so callers must handle a null result.
		return null;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Send event and save to data lake. 
	 * @<code>
	 * 		event(..)
	 * 		insert(..)
	 * </code>
	 * 
	 * @param tableName table name to save event. if the table does not exist, create it.
	 * @param event the event, default is {@link JSONObject#fromObject(Object)} event type.
	 * @return events count.
	 * @throws WebOSBOException if failed to send event.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public int events(String tableName, JSONObject event) throws WebOSBOException
	{
		// The default stores nothing and reports zero events sent, whatever the table name or
		// event content.
		return 0;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Send event and save to data lake. 
	 * @<code>
	 * 		event(..)
	 * 		insert(..)
	 * </code>
	 * 
	 * @param aiEvent the event type.
	 * @param event the IOT event.
	 * @throws WebOSBOException if failed to send event.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void events(AIEvent aiEvent, Map<String, Object> event) throws WebOSBOException
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Send event and save to data lake. 
	 * @<code>
	 * 		event(..)
	 * 		insert(..)
	 * </code>
	 * 
	 * @param aiEvent the event type.
	 * @param event the IOT event.
	 * @throws WebOSBOException if failed to send event.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void events(String aiEvent, String event) throws WebOSBOException
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Close the data analytics resource.
	 */
	@SuppressWarnings({ "static-method" })
	public void close()
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Get cloud fulltext supported status from big data service.<br>
	 * <code>
	 * 		false, if cloud service is not active.
	 * 		false, if the filter {@link SearchFilter#setFulltext(boolean)} is true, but cloud fulltext is false.
	 * 		true, if cloud service is active and the filter {@link SearchFilter#setFulltext(boolean)} is true.
	 * </code>
	 * @return true/false
	 */
	@SuppressWarnings({ "static-method" })
	public boolean cloudFulltext()
	{
		// The default reports cloud fulltext as unsupported, which is the first case of the
		// contract above. Callers should treat fulltext as unavailable whatever the search filter
		// requests.
		return false;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Dictionary words.
	 * @param filter the search filter content
	 * @return return empty string if cloud fulltext is not supported, else return fulltext words.
	 */
	@SuppressWarnings({ "static-method" })
	public String fulltextDictionary(String filter)
	{
		// An empty string is the documented result when cloud fulltext is not supported, so it is
		// returned for every filter.
		return "";
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Get similar keywords.
	 * @param index the fulltext index.
	 * @param fieldName the search expression suggest.
	 * @param keyword is the keyword.
	 * @param keywords will filter they exists data from result.
	 * @param top the max return rows.
	 * @return Each similar density.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public Map<String, String> dictionary(String index, String fieldName, String keyword, String keywords, int top)
	{
		// Returns null rather than an empty map, so callers must check before iterating. The top
		// limit and keyword exclusion have no effect here.
		return null;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Firm location index into big data service.
	 * @param index index name<br>
	 * @param location firm location.
	 * @param firmUsers user id list.
	 * @param drop drop exists index.
	 * @param create create non exists index.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void firmLocIndex(String index, double[] location, Map<String, Boolean> firmUsers, boolean drop, boolean create)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * User location index into big data service.
	 * @param index index name<br>
	 * @param user user id, used to filter user location index.
	 * @param location user locations.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void userLocIndex(String index, String user, double[] location)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index into big data service.
	 * @param index index name<br>
	 * @param fieldName the fulltext index fields as string filed.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void fulltextInit(String index, String fieldName)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index start
	 * @return {@link SQLService#openDatabase(java.sql.Connection, int)}
	 */
	@SuppressWarnings({ "static-method" })
	public Object fulltextStart()
	{
		// No connection is opened. The null returned here is what fulltextCommit and the
		// fulltextIndex overloads receive as con, and they do nothing with it.
		return null;
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index commit.
	 * @param con {@link SQLService#openDatabase(java.sql.Connection, int)}
	 * @param traceId Trace Id
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void fulltextCommit(Object con, String traceId)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index into big data service.
	 * @param con {@link SQLService#openDatabase(java.sql.Connection, int)}
	 * @param traceId Trace Id
	 * @param indexFiled the fulltext index fields as string filed.
	 * @param text the content to index.
	 * @param data data to send to index server.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void fulltextIndex(Object con, String traceId, String indexFiled, String text, Map<String, String> data)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index into big data service.
	 * @param con {@link SQLService#openDatabase(java.sql.Connection, int)}
	 * @param traceId Trace Id	 
	 * @param indexFiled the fulltext index fields as string filed.
	 * @param file the file to index.
	 * @param data data to send to index server.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void fulltextIndex(Object con, String traceId, String indexFiled, File file, Map<String, String> data)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext index into big data service.
	 * @param con {@link SQLService#openDatabase(java.sql.Connection, int)}
	 * @param traceId Trace Id	 
	 * @param indexFiled the fulltext index fields as string filed.
	 * @param is the stream to index.
	 * @param data data to send to index server.
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public void fulltextIndex(Object con, String traceId, String indexFiled, InputStream is, Map<String, String> data)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext delete index from big data service.
	 * @param index index name
	 * @param ids the ids to delete.
	 */
	@SuppressWarnings({ "static-method" })
	public void fulltextIndex(String index, List<String> ids)
	{
		// nothing to do
	}

	/**
	 * !!!ITS JUST AN EE EXTENDS BUSINESS INTERFACE!!!
	 * 
	 * Fulltext search from big data service
	 * @param fieldName the fulltext filed
	 * @param search search content.
	 * @param query WHERE query expression.
	 * @param top the max return rows.
	 * @param offset the start row.
	 * @return Each Trace Id
	 */
	@SuppressWarnings({ "static-method", "unused" })
	public List<String> fulltext(String fieldName, String search, Map<String, Object> query, int top, int offset)
	{
		// Returns null rather than an empty list, so callers must check before iterating. The top
		// and offset values are not applied.
		return null;
	}
}
