package com.inet.xportal.xdb.business;

import com.inet.xportal.xdb.convertor.BaseDbConvertor;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * <p>
 * Title: xTools Portal XDB - DBStore
 * </p>
 * <p>
 * DBStore defines the XDB layer's API
 * 
 * <p>
 * <b>Important:</b> the generic type <T extends Document> defines what BSON
 * Document class is shared amongst all methods in this API.
 * </p>
 */
public interface DBStore<T extends Document> {

	// constants

	public static final String TMP_COLLECTION_NAME = "temporary-collections";

	// gridfs

	/**
	 * save file info gridfs
	 * <b>must have</b> collection name environment
	 * 
	 * @param fileName
	 *            local file
	 * @param saveDirs
	 *            gridfs name
	 * @param tags
	 *            file tags
	 * @return id string
	 * @throws Exception
	 */
	public String saveFile(File fileName, String saveDirs, Map<String, Object> tags) throws Exception;

	/**
	 * save file info gridfs
	 * <b>must have</b> collection name environment
	 * 
	 * @param fileName
	 *            local file
	 * @param document
	 *            document describing the file
	 * @return id string
	 * @throws Exception
	 */
	public String saveFile(File fileName, Document document) throws Exception;

	/**
	 * save file info gridfs
	 * <b>must have</b> collection name environment
	 * 
	 * @param input
	 *            file stream
	 * @param saveDirs
	 *            gridfs name
	 * @param tags
	 *            file tags
	 * @return id string
	 * @throws Exception
	 */
	public String saveFile(FileInputStream input, String saveDirs, Map<String, Object> tags) throws Exception;

	/**
	 * save file info gridfs
	 * <b>must have</b> collection name environment
	 * 
	 * @param input
	 *            file stream
	 * @param saveDirs
	 *            gridfs name
	 * @param tags
	 *            file tags
	 * @return id string
	 * @throws Exception
	 */
	public String saveFile(InputStream input, String saveDirs, Map<String, Object> tags) throws Exception;

	/**
	 * save file info gridfs
	 * <b>must have</b> collection name environment
	 * 
	 * @param input
	 *            file content
	 * @param saveDirs
	 *            gridfs name
	 * @param tags
	 *            file tags
	 * @return id string
	 * @throws Exception
	 */
	public String saveFile(byte[] input, String saveDirs, Map<String, Object> tags) throws Exception;

	/**
	 * give a file id, then find file in gridfs and write into file from
	 * gridfs,<b>must have</b> collection name environment
	 * 
	 * @param id
	 *            file id
	 * @param fileName
	 *            local file
	 */
	public void loadFile(String id, File fileName) throws Exception;

	/**
	 * give a file id, then find file in gridfs and write into outstream from
	 * gridfs,<b>must have</b> collection name environment
	 * 
	 * @param id
	 *            file id
	 * @param output
	 *            target stream
	 */
	public void loadFile(String id, OutputStream output) throws Exception;

	/**
	 * give a file id, then find file info in gridfs return a Document, the info
	 * contains file info,uploadtime,metadata,etc.,<b>must have</b> collection
	 * name environment
	 * 
	 * @param id
	 * @return document
	 */
	public Document loadFileMeta(String id) throws Exception;

	/**
	 * delete file from gridfs,<b>must have</b> collection name environment
	 * 
	 * @param id
	 */
	public void deleteFile(String id) throws Exception;

	/**
	 * delete the files from gridfs that match the given filter map.
	 * <b>must have</b> collection name environment
	 * 
	 * @param filter
	 */
	public void deleteFileByFilter(Map<String, Object> filter) throws Exception;

	// gridfs end

	public void delete(String id) throws Exception;

	/**
	 * Overload of delete(String) that takes a QueryImpl typed to the store's document class
	 * instead of an id.
	 */
	public void delete(QueryImpl<T> query) throws Exception;

	/**
	 * save gives back a String, while saveLoad below gives back the stored type T; both take a
	 * QueryImpl alongside the object.
	 */
	public String save(T o, QueryImpl<T> query) throws Exception;

	/**
	 * The String sits before the query; JSONDBImpl and JSONExImpl pass a collection name in this
	 * position.
	 */
	public String save(T o, String field, QueryImpl<T> query) throws Exception;

	/**
	 * Batch form over a list; it returns nothing, so no per-document result comes back.
	 */
	public void save(List<T> os) throws Exception;

	public T saveLoad(T o, QueryImpl<T> query) throws Exception;

	/**
	 * Same String-in-second-position form as save; the keyed saveLoad in JSONDBImpl and JSONExImpl
	 * calls it with a collection name.
	 */
	public T saveLoad(T o, String field, QueryImpl<T> query) throws Exception;

	public T findAndModify(UpdateImpl<T> updateImpl, QueryImpl<T> queryImpl)
			throws Exception;

	/**
	 * The only difference from the two-argument form is the returnNew flag; the value used there
	 * is up to the implementing class.
	 */
	public T findAndModify(UpdateImpl<T> updateImpl, QueryImpl<T> queryImpl, boolean returnNew)
			throws Exception;

	/**
	 * The update overloads each add one trailing flag in the order upsert, multi, wait; callers
	 * passing booleans by position must keep that order.
	 */
	public void update(String id, UpdateImpl<T> updateOptionsImpl) throws Exception;

	public void update(String id, Document u) throws Exception;

	public void update(String id, Document u, boolean upsert) throws Exception;

	public void update(String id, Document u, boolean upsert, boolean multi)
			throws Exception;

	public void update(String id, Document u, boolean upsert, boolean multi, boolean wait)
			throws Exception;

	public void update(UpdateImpl<T> updateOptionsImpl, QueryImpl<T> queryImpl)
			throws Exception;

	public void update(UpdateImpl<T> updateOptionsImpl, QueryImpl<T> queryImpl,
			boolean upsert) throws Exception;

	public void update(UpdateImpl<T> updateOptionsImpl, QueryImpl<T> queryImpl, boolean upsert, boolean multi)
			throws Exception;

	/**
	 * get yields a single T, whereas query yields a SearchResult.
	 */
	public T get(String id) throws Exception;

	public T get(QueryImpl<T> query) throws Exception;

	public SearchResult<T> query(QueryImpl<T> query) throws Exception;


	/**
	 * The convertor fixes the result class M independently of T, so a store can return its
	 * documents as another Document subclass.
	 */
	public <M extends Document> SearchResult<M> query(BaseDbConvertor<M> convertor,
			QueryImpl<T> query) throws Exception;

	/**
	 * Typed distinct; the overload below fixes the element type to String.
	 */
	public <M> List<M> distinct(String key, Class<M> type, QueryImpl<T> query) throws Exception;

	public List<String> distinct(String key, QueryImpl<T> query) throws Exception;

	/**
	 * The mapreduce overloads differ by an extra String f placed between k and o; the convertor
	 * forms choose the result class as query does.
	 */
	public SearchResult<T> mapreduce(QueryImpl<T> query, Map<String, Object> scope,
			String t, String k, String o) throws Exception;


	public <M extends Document> SearchResult<M> mapreduce(BaseDbConvertor<M> convertor,
			QueryImpl<T> query, Map<String, Object> scope, String t, String k, String o)
			throws Exception;

	public SearchResult<T> mapreduce(QueryImpl<T> query, Map<String, Object> scope,
			String t, String k, String f, String o) throws Exception;


	public <M extends Document> SearchResult<M> mapreduce(BaseDbConvertor<M> convertor,
			QueryImpl<T> query, Map<String, Object> scope, String t, String k, String f,
			String o) throws Exception;

	/**
	 * Child queries are typed QueryImpl<?>, so they need not share the store's document class.
	 */
	public SearchResult<T> lookups(QueryImpl<T> query, QueryImpl<T> parentQuery,
			QueryImpl<?>... childQueries) throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			QueryImpl<T> query, QueryImpl<T> parentQuery, QueryImpl<?>... childQueries)
			throws Exception;

	/**
	 * Each String[] in localFieldAndFrom arrives as its own array argument; var is a separate name
	 * string.
	 */
	public SearchResult<T> lookups(Document matchQuery, QueryImpl<T> subqueryImpl,
			String var, String[]... localFieldAndFrom) throws Exception;

	/**
	 * isDotNotation is only paired with the Object[] forms, never with the String[] ones.
	 */
	public SearchResult<T> lookups(Document matchQuery, QueryImpl<T> subqueryImpl,
			boolean isDotNotation, Object[]... objectAndFrom) throws Exception;

	public SearchResult<T> lookups(QueryImpl<T> aggreagetQueryImpl, String var,
			String[]... localFieldAndFrom) throws Exception;

	public SearchResult<T> lookups(QueryImpl<T> aggreagetQueryImpl, String[]... localFieldAndFrom)
			throws Exception;

	public SearchResult<T> lookups(QueryImpl<T> aggreagetQueryImpl, boolean isDotNotation,
			Object[]... objectAndFrom) throws Exception;

	/**
	 * These lookup counts return int, while the plain counts below return long, so totals above
	 * Integer.MAX_VALUE cannot come back through them.
	 */
	public int count(Document matchQuery, QueryImpl<T> subqueryImpl,
			String[]... localFieldAndFrom) throws Exception;

	public int count(Document matchQuery, QueryImpl<T> subqueryImpl,
			String var, String[]... localFieldAndFrom) throws Exception;

	public int count(QueryImpl<T> subqueryImpl, String[]... localFieldAndFrom)
			throws Exception;

	public int count(QueryImpl<T> subqueryImpl, String var,
			String[]... localFieldAndFrom) throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			Document matchQuery, QueryImpl<T> subqueryImpl, String[]... localFieldAndFrom)
			throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			Document matchQuery, QueryImpl<T> subqueryImpl,
			boolean isDotNotation, Object[]... objectAndFrom) throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			QueryImpl<T> aggreagetQueryImpl, String[]... localFieldAndFrom) throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			QueryImpl<T> aggreagetQueryImpl, boolean isDotNotation, Object[]... objectAndFrom)
			throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			Document matchQuery, QueryImpl<T> subqueryImpl,
			String var, String[]... localFieldAndFrom) throws Exception;

	public <M extends Document> SearchResult<M> lookups(BaseDbConvertor<M> convertor,
			QueryImpl<T> aggreagetQueryImpl, String var, String[]... localFieldAndFrom)
			throws Exception;
	
	// //////////////////////////////////////////////////////////////////////////
	//
	// DB methods
	//
	// //////////////////////////////////////////////////////////////////////////


	public long count(QueryImpl<T> query) throws Exception;

	/**
	 * Counts with no query, unlike count(QueryImpl) above it.
	 */
	public long count() throws Exception;

	public long getDataSize() throws Exception;

	// //////////////////////////////////////////////////////////////////////////
	//
	// Index
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * method to create an index on the given field
	 * 
	 * @param field
	 */
	public String ensureIndex(String field) throws Exception;

	/**
	 * method to create any index, unique and/or sparse
	 * 
	 * @param field
	 * @param uniqueIndex
	 * @param sparseIndex
	 */
	public String ensureIndex(String field, boolean uniqueIndex, boolean sparseIndex) throws Exception;


	/**
	 * advanced method to create an index
	 * 
	 * @param field
	 * @param uniqueIndex
	 * @param sparseIndex
	 * @param backgroundIndex
	 */
	public String ensureIndex(String field, boolean uniqueIndex, boolean sparseIndex,
			boolean backgroundIndex) throws Exception;


	/**
	 * advanced method to create an index
	 * 
	 * @param field
	 * @param uniqueIndex
	 * @param sparseIndex
	 * @param backgroundIndex
	 * @param dropDupsOnCreate
	 */
	public String ensureIndex(String field, boolean uniqueIndex, boolean sparseIndex,
			boolean backgroundIndex, boolean dropDupsOnCreate) throws Exception;

}
