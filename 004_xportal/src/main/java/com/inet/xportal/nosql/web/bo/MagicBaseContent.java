/*
 * Maps values of type D to JSONDB documents and forwards add, find-and-modify and update calls to
 * the inherited business facade for the instance's collection, named by getMagic(). Typed
 * overloads copy each top-level JSON key into an UpdateImpl and hand off to the UpdateImpl
 * overloads. Id-based overloads in turn build an _id query and reach the query-based ones, which
 * scope the query through _dataSecurity with the action "update". Every facade failure is logged
 * and rethrown as WebOSBOException.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MagicBaseContent<D> extends SQLMagicBase<D>
{

	private static final Logger logger = LoggerFactory.getLogger(MagicBaseContent.class);

	protected MagicBaseContent(MagicContentBF bf, String instanceName)
	{
		super(bf, instanceName);
	}

	public String add(D data) throws WebOSBOException
	{
		try
		{
			return getBusinessFacade().add(getMagic(), JSONUtil.getJSONDB(data));
		}
		catch (Exception e)
		{
			logger.error("error while add item. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The keys are passed to the facade's add together with the converted document.
	 */
	public String add(D data, String... keys) throws WebOSBOException
	{
		try
		{
			return getBusinessFacade().add(getMagic(), JSONUtil.getJSONDB(data), keys);
		}
		catch (Exception e)
		{
			logger.error("error while add item. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Copies each top-level key of data's JSON form into one update, so {"title":"A","size":3}
	 * becomes set("title","A") and set("size",3). If conversion gives null or no key set, nothing
	 * is written and data is returned as given.
	 */
	public D findModify(String id, D data) throws WebOSBOException
	{
		UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();
		JSONObject jsonObject = JSONUtil.getJSONObject(data);

		if(jsonObject != null && jsonObject.keySet() != null)
		{
			for(Object key : jsonObject.keySet())
				update.set((String) key, jsonObject.get(key));
			return findModify(id, update);
		}
		else
			return data;
	}

	public D findModify(String id, UpdateImpl<JSONDB> update) throws WebOSBOException
	{
		return findModify(id, update, false);
	}

	/**
	 * Matches one document on _id, with the string id first converted by BaseDBStore.getId.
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
	 * A null facade result means nothing matched, and it comes back as null rather than an
	 * exception; any other result is turned into D by the inherited convert().
	 */
	public D findModify(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query, boolean returnNew) throws WebOSBOException
	{

		try
		{
			JSONDB res = getBusinessFacade().findModify(getMagic(), update, _dataSecurity(query, "update"), returnNew);

			if(res == null)
				return null;

			return convert(res);
		}
		catch (Exception e)
		{
			logger.error("error while findModify item. {}", e);

			throw new WebOSBOException("error while findModify item.", e);
		}
	}

	/**
	 * Same key-by-key copy as findModify(String, D); when conversion yields null nothing is sent
	 * to the store.
	 */
	public void update(String id, D data) throws WebOSBOException
	{
		UpdateImpl<JSONDB> update = new UpdateImpl<JSONDB>();

		JSONObject jsonObject = JSONUtil.getJSONObject(data);

		if(jsonObject != null && jsonObject.keySet() != null)
		{
			for(Object key : jsonObject.keySet())
				update.set((String) key, jsonObject.get(key));

			update(id, update);
		}
	}

	/**
	 * Scopes by id through _dataSecurity and passes false as the facade's last flag, where the
	 * query-based overload below passes true.
	 */
	public void update(String id, UpdateImpl<JSONDB> update) throws WebOSBOException
	{
		try
		{
			getBusinessFacade().update(getMagic(), update, _dataSecurity(id, "update"), false);
		}
		catch (Exception e)
		{
			logger.error("error while update item. {}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	public void update(UpdateImpl<JSONDB> update, QueryImpl<JSONDB> query) throws WebOSBOException
	{
		try
		{
			getBusinessFacade().update(getMagic(), update, _dataSecurity(query, "update"), true);
		}
		catch (Exception e)
		{
			logger.error("error while update item. {}", e);

			throw new WebOSBOException("error while update item.", e);
		}
	}
}
