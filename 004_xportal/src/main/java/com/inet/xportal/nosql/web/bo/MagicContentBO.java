/*
 * Business-object base that converts values of type D to JSONDB and runs add, insert,
 * find-and-modify, update and remove calls, plus stored-file operations, through the inherited
 * business facade for the collection named by getMagic(). Queries are scoped by _dataSecurity with
 * an action name ("update", "remove" or "query") before they reach the facade. Storage use is
 * tracked from each document's "_dbSize" value through updateQuotation. Adds report the size after
 * the facade call succeeds, while removes read the sizes before deleting and then report their
 * negated sum. Failures are wrapped in WebOSBOException.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;
import com.mongodb.BasicDBObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MagicContentBO<D> extends SQLMagicBase<D>
{
	protected static final Logger logger = LoggerFactory.getLogger(MagicContentBO.class);

	/**
	 * Delegates with readOnly set to false.
	 */
	protected MagicContentBO(MagicContentBF bf, String instanceName)
	{
		this(bf, instanceName, false);
	}

	protected MagicContentBO(MagicContentBF bf, String instanceName, boolean readOnly)
	{
		super(bf, instanceName, readOnly);
	}

	/**
	 * Copies each top-level key of data's JSONDB form into one update; when conversion yields null
	 * nothing is written. Updates do not change the storage count.
	 */
	public void update(String id, D data) throws WebOSBOException
	{
		UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();

		JSONDB jsonObject = JSONUtil.getJSONDB(data);

		if(jsonObject != null && jsonObject.keySet() != null)
		{
			for(Object key : jsonObject.keySet())
				update.set((String) key, jsonObject.get(key));

			update(id, update);
		}
	}

	public String add(D data) throws WebOSBOException
	{
		return add("", data);
	}

	/**
	 * The "_dbSize" value is read from the converted input, and only after the facade add returns,
	 * so a failed add never touches the quota. For example, _dbSize 2048 leads to
	 * updateQuotation(2048).
	 */
	public String add(String id, D data) throws WebOSBOException
	{
		try
		{
			JSONDB jsonDb = JSONUtil.getJSONDB(data);
			String res = getBusinessFacade().add(getMagic(), id, jsonDb);

			if(jsonDb.containsKey("_dbSize"))
			{
				updateQuotation(jsonDb.getInteger("_dbSize"));
			}

			return res;
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * All items are converted first and handed to the facade in a single add call; only then are
	 * their sizes summed. Sizes 100, 250 and one item without "_dbSize" give updateQuotation(350).
	 * The count is still reported, as 0, when no item carries a size.
	 */
	public void insert(List<D> datas) throws WebOSBOException
	{
		try
		{
			List<JSONDB> jsonDbs = new ArrayList<JSONDB>();

			for(D data : datas)
				jsonDbs.add(JSONUtil.getJSONDB(data));

			getBusinessFacade().add(getMagic(), jsonDbs);

			int fileSizes = 0;
			for(JSONDB db : jsonDbs)
			{
				if(db.containsKey("_dbSize"))
					fileSizes += db.getInteger("_dbSize");
			}
			updateQuotation(fileSizes);
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	public D addLoad(D data) throws WebOSBOException
	{
		return addLoad("", data);
	}

	/**
	 * The size is read from the document the facade returns, not from the input. A null return
	 * gives null with no quota change. Conversion back to D also uses childrenConvertMap() when
	 * that is non-null.
	 */
	public D addLoad(String id, D data) throws WebOSBOException
	{
		try
		{
			JSONDB res = getBusinessFacade().addLoad(getMagic(), id, JSONUtil.getJSONDB(data));
			if(res == null)
				return null;

			if(res.containsKey("_dbSize"))
				updateQuotation(res.getInteger("_dbSize"));

			if(childrenConvertMap() == null)
				return (D) JSONUtil.transfer(res, getClassConvetor());
			else
				return (D) JSONUtil.transfer(res, getClassConvetor(), childrenConvertMap());
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	public String add(D data, String... keys) throws WebOSBOException
	{
		return add("", data, keys);
	}

	/**
	 * Same flow as add(String, D), with the keys passed on to the facade.
	 */
	public String add(String id, D data, String... keys) throws WebOSBOException
	{
		try
		{
			JSONDB jsonDB = JSONUtil.getJSONDB(data);

			String res = getBusinessFacade().add(getMagic(), id, JSONUtil.getJSONDB(data), keys);

			if(jsonDB.containsKey("_dbSize"))
			{
				updateQuotation(jsonDB.getInteger("_dbSize"));
			}

			return res;
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Unlike addLoad(String, D) this overload passes no id; size and conversion are handled the
	 * same way.
	 */
	public D addLoad(D data, String... keys) throws WebOSBOException
	{
		try
		{
			JSONDB res = getBusinessFacade().addLoad(getMagic(), JSONUtil.getJSONDB(data), keys);

			if(res == null)
				return null;

			if(res.containsKey("_dbSize"))
				updateQuotation(res.getInteger("_dbSize"));

			if(childrenConvertMap() == null)
				return (D) JSONUtil.transfer(res, getClassConvetor());
			else
				return (D) JSONUtil.transfer(res, getClassConvetor(), childrenConvertMap());
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Searches fieldName with like(term) and retrieves only that field. A limit is set only when
	 * maxResult is above 0, so 0 or less returns all hits. The result maps each item's "uuid" to
	 * its field value; a repeated uuid keeps the last value, and no hits give an empty map.
	 */
	public final Map<String, String> suggestionSearch(String fieldName, String term, int maxResult) throws WebOSBOException
	{
		Query<JSONDB> queryJSON = ((Query<JSONDB>) new QueryImpl<JSONDB>().field(fieldName).like(term)).retrievedFields(true, fieldName);

		if(maxResult > 0)
			queryJSON.limit(maxResult);

		Map<String, String> res = new HashMap<String, String>();
		SearchResult searchResult = rawQuery((QueryImpl<JSONDB>) queryJSON);
		if(searchResult != null && searchResult.getTotal() > 0)
			for(JSONDB db : (List<JSONDB>) searchResult.getItems())
				res.put(db.getString("uuid"), db.getString(fieldName));

		return res;
	}

	/**
	 * Returns the value from findModify(id, update), which passes returnNew as false; null
	 * conversion returns data untouched without a store call.
	 */
	public D findModify(String id, D data) throws WebOSBOException
	{
		UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();
		JSONDB jsonObject = JSONUtil.getJSONDB(data);

		if(jsonObject != null && jsonObject.keySet() != null)
		{
			for(Object key : jsonObject.keySet())
				update.set((String) key, jsonObject.get(key));
			Object reload = findModify(id, update);

			if(reload != null)
				jsonObject = JSONUtil.getJSONDB(reload);
			return (D) reload;
		}
		else
			return data;
	}

	public D findModify(String id, UpdateImpl<JSONDB> update) throws WebOSBOException
	{
		return findModify(id, update, false);
	}

	/**
	 * Builds an _id match, with the id converted by BaseDBStore.getId, and delegates to the
	 * query-based overload.
	 */
	public D findModify(String id, UpdateImpl<JSONDB> update, boolean returnNew) throws WebOSBOException
	{
		QueryImpl<JSONDB> q = new QueryImpl<JSONDB>();
		q.field("_id").equal(BaseDBStore.getId(id));

		return findModify(update, q, returnNew);
	}

	public D findModify(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query) throws WebOSBOException
	{
		return findModify(update, query, false);
	}

	/**
	 * A null facade result, meaning nothing matched, is returned as null.
	 */
	public D findModify(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query, boolean returnNew) throws WebOSBOException
	{
		try
		{
			JSONDB res = getBusinessFacade().findModify(getMagic(), update, _dataSecurity(query, "update"), returnNew);

			if(res == null)
				return null;

			// The document's "_dbSize" was counted when it was added; findModify adds no usage.
			return convert(res);
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Scopes by id with the "update" action and passes false as the facade's flag.
	 */
	public void update(String id, UpdateImpl<JSONDB> update) throws WebOSBOException
	{
		try
		{
			getBusinessFacade().update(getMagic(), update, _dataSecurity(id, "update"), false);
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * owner comes from the base class. owner[0] names the field compared with oldOwner and then
	 * set to newOwner. owner[1], when non-empty, names a second field that must equal uid. The
	 * update goes through the three-argument overload, so upsert is false and multi is true, which
	 * changes every matching document. A null owner makes this a no-op.
	 */
	public final void changeOwner(String uid, String oldOwner, String newOwner) throws WebOSBOException
	{
		if(owner != null)
		{
			Query<JSONDB> q = (Query<JSONDB>) new QueryImpl<JSONDB>().field(owner[0]).equal(oldOwner);
			if(StringUtils.hasLength(owner[1]))
				q.field(owner[1]).equal(uid);

			update((UpdateImpl<JSONDB>) new UpdateImpl<JSONDB>().set(owner[0], newOwner), (QueryImpl<JSONDB>) q, false);
		}
	}

	public void update(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query) throws WebOSBOException
	{
		update(update, query, false);
	}

	/**
	 * Defaults multi to true, so a query-based update applies to all matches unless the
	 * four-argument form says otherwise.
	 */
	public void update(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query, boolean upsert) throws WebOSBOException
	{
		update(update, query, upsert, true);

	}

	public void update(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query, boolean upsert, boolean multi) throws WebOSBOException
	{
		try
		{
			getBusinessFacade().update(getMagic(), update, _dataSecurity(query, "update"), upsert, multi);
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Scopes an empty query with "remove", so the delete covers everything that scope allows.
	 */
	public void removeAll() throws WebOSBOException
	{
		try
		{
			QueryImpl<JSONDB> deleteQuery = _dataSecurity(new QueryImpl<JSONDB>(), "remove");

			// get SIZE before delete
			QueryImpl<JSONDB> template = new QueryImpl<JSONDB>();
			// The SUM over "_dbSize" must run before the remove below, since deleted documents can
			// no longer be summed. The template is also scoped with "remove" here and again with
			// "query" inside queryBiz.
			template.group(GroupOperator.SUM, false, "_dbSize");

			SearchResult<JSONDB> searchResult = queryBiz(_dataSecurity((QueryImpl<JSONDB>) template, "remove"));

			getBusinessFacade().remove(getMagic(), deleteQuery);

			// Rows from the sum query are added up and negated. Rows of 500 and 300 give
			// updateQuotation(-800), and rows lacking "_dbSize" add nothing.
			if(searchResult != null && !CollectionUtils.isEmpty(searchResult.getItems()))
			{
				int size = 0;
				for(JSONDB element : searchResult.getItems())
				{
					if(element.containsKey("_dbSize"))
						size += element.getInteger("_dbSize");
				}

				updateQuotation(0 - size);
			}
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Loads with the same scoped query first, both to confirm a match and to read its "_dbSize".
	 * With no match nothing is removed and the quota stays as it was.
	 */
	public void remove(String id) throws WebOSBOException
	{
		try
		{
			QueryImpl<JSONDB> deleteQuery = _dataSecurity(id, "remove");

			JSONDB loadResult = getBusinessFacade().load(getMagic(), deleteQuery);
			if(loadResult != null)
			{
				getBusinessFacade().remove(getMagic(), deleteQuery);

				if(loadResult.containsKey("_dbSize"))
				{
					updateQuotation(0 - loadResult.getInteger("_dbSize"));
				}
			}
		}
		catch (Exception e)
		{
			throw new WebOSBOException(e);
		}
	}

	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException
	{
		try
		{
			QueryImpl<JSONDB> deleteQuery = _dataSecurity(query, "remove");

			// get SIZE before delete
			QueryImpl<JSONDB> template = new QueryImpl<JSONDB>(new BasicDBObject(deleteQuery.getQueryObject()));
			template.group(GroupOperator.SUM, false, "_dbSize");

			SearchResult<JSONDB> searchResult = queryBiz(template);

			getBusinessFacade().remove(getMagic(), deleteQuery);

			if(searchResult != null && !CollectionUtils.isEmpty(searchResult.getItems()))
			{
				int size = 0;
				for(JSONDB element : searchResult.getItems())
				{
					if(element.containsKey("_dbSize"))
						size += element.getInteger("_dbSize");
				}

				updateQuotation(0 - size);
			}
		}
		catch (Exception e)
		{
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	/* FILES */

	public String saveFile(FileInputStream inputStream, String fileName) throws WebOSBOException
	{
		return saveFile(inputStream, fileName, null);
	}

	public String saveFile(InputStream inputStream, String fileName) throws WebOSBOException
	{
		return saveFile(inputStream, fileName, null);
	}

	/**
	 * Each saveFile overload hands its source to the facade's matching saveFile and returns the id
	 * it gives back. Any Throwable, errors included, is wrapped in WebOSBOException.
	 */
	public String saveFile(FileInputStream inputStream, String fileName, Map<String, Object> metaData) throws WebOSBOException
	{
		String id = null;
		try
		{
			id = getBusinessFacade().saveFile(getMagic(), inputStream, fileName, metaData);

		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}

		return id;
	}

	public String saveFile(InputStream inputStream, String fileName, Map<String, Object> metaData) throws WebOSBOException
	{
		String id = null;
		try
		{
			id = getBusinessFacade().saveFile(getMagic(), inputStream, fileName, metaData);

		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}

		return id;
	}

	public String saveFile(File inputStream, String fileName) throws WebOSBOException
	{
		return saveFile(inputStream, fileName, null);
	}

	public String saveFile(File inputStream, String fileName, Map<String, Object> metaData) throws WebOSBOException
	{
		String id = null;
		try
		{
			id = getBusinessFacade().saveFile(getMagic(), inputStream, fileName, metaData);

		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}

		return id;
	}

	public String saveFile(byte[] data, String fileName) throws WebOSBOException
	{
		return saveFile(data, fileName, null);
	}

	public String saveFile(byte[] data, String fileName, Map<String, Object> metaData) throws WebOSBOException
	{
		String id = null;
		try
		{
			id = getBusinessFacade().saveFile(getMagic(), data, fileName, metaData);

		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}

		return id;
	}

	/**
	 * A null targetFile makes this a no-op.
	 */
	public void loadFSFile(String id, final File targetFile) throws WebOSBOException
	{
		if(targetFile != null)
		{
			try
			{
				getBusinessFacade().loadFile(getMagic(), id, targetFile);
			}
			catch (Throwable e)
			{
				throw new WebOSBOException(e);
			}
		}
	}

	/**
	 * A null stream makes this a no-op; facade failures are still rethrown as WebOSBOException.
	 */
	public void loadFSFile(String id, OutputStream stream)
	{
		if(stream != null)
		{
			try
			{
				getBusinessFacade().loadFile(getMagic(), id, stream);

			}
			catch (Throwable e)
			{
				throw new WebOSBOException(e);
			}

		}
	}

	public void deleteFile(String id) throws WebOSBOException
	{

		try
		{
			getBusinessFacade().deleteFile(getMagic(), id);
		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The filter map goes unchanged to the facade's deleteFileByFilter.
	 */
	public void deleteFile(Map<String, Object> filterMap) throws WebOSBOException
	{

		try
		{
			getBusinessFacade().deleteFileByFilter(getMagic(), filterMap);
		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Positive values record bytes used and negative ones release them. Without a request scope
	 * the value is dropped.
	 */
	protected final void updateQuotation(long byteUsed)
	{
		if(getWebRequestScope() != null)
			getWebRequestScope().setProcessData(byteUsed);
	}

	/**
	 * Scopes the query with the "query" action before running it through the facade.
	 */
	protected final SearchResult<JSONDB> queryBiz(QueryImpl<JSONDB> query) throws WebOSBOException
	{
		try
		{
			return getBusinessFacade().query(getMagic(), _dataSecurity(query, "query"));
		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Loads one document by id under "query" scoping; it returns whatever the facade gives back.
	 */
	protected final JSONDB loadBiz(String id) throws WebOSBOException
	{
		try
		{
			return getBusinessFacade().load(getMagic(), _dataSecurity(id, "query"));
		}
		catch (Throwable e)
		{
			throw new WebOSBOException(e);
		}
	}

}
