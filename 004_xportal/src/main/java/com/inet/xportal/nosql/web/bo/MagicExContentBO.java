/*
 * Wraps a MagicExContentBF facade so a subclass can work on one document collection, chosen by the
 * magic string given to the constructor, without handling the facade's checked failures. Every
 * data, index and file method passes getMagic() as the first argument to the matching facade call,
 * so a setMagic call redirects all later calls. Query and mapreduce results come back as
 * SearchDTO, optionally converted item by item into a caller-supplied class through
 * JSONUtil.transfer. Failures from the facade are rethrown as WebOSBOException, mostly after
 * logging, except in ensureIndex, which only logs them.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicExContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONEx;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "unused", "unchecked" })
public abstract class MagicExContentBO {
	private static final Logger logger = LoggerFactory.getLogger(MagicExContentBO.class);
	// Collection selector sent with each facade call; it is not final so setMagic can retarget the
	// object after construction.
	private String magic;
	private final MagicExContentBF businessFacade;

	protected MagicExContentBO(final MagicExContentBF businessFacade, final String magic) {
		this.businessFacade = businessFacade;
		this.magic = magic;
	}

	protected final String getMagic() {
		return magic;
	}

	protected void setMagic(final String magic) {
		this.magic = magic;
	}

	protected String getPrefix() {
		return businessFacade.getPrefix();
	}

	// Default hooks for subclasses: the base class returns an empty context and a null config
	// array.
	protected String getDbContext() {
		return "";
	}
	protected String[] getDbConfig() {
		return null;
	}
	protected final MagicExContentBF getBusinessFacade() {
		return businessFacade;
	}

	// Returns the distinct values of key among documents matching item, as the facade computes
	// them; Throwable is caught, so Errors are wrapped as well.
	public List<?> distinct(String key, QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			return getBusinessFacade().distinct(getMagic(), key, item);
		} catch (Throwable e) {
			throw new WebOSBOException(e);
		}
	}

	public void removeTmpCollection(String collection) throws WebOSBOException {
		try {
			getBusinessFacade().removeTmpCollection(getMagic(), collection);
		} catch (Throwable t) {
			throw new WebOSBOException(t);
		}
	}

	// Convenience overload with no finalize function; it delegates with finalize set to null.
	public SearchDTO<JSONEx> mapreduce(QueryImpl<JSONEx> item, Map<String, Object> scopeVariables, String map, String reduce, String collection) {
		return mapreduce(item, scopeVariables, map, reduce, collection, null);
	}

	// Typed convenience overload with no finalize function; it delegates with finalize set to
	// null.
	public <M> SearchDTO<M> mapreduce(QueryImpl<JSONEx> item, Map<String, Object> scopeVariables, Class<M> type, String map, String reduce, String collection) {
		return mapreduce(item, scopeVariables, type, map, reduce, collection, null);
	}

	// Runs map, reduce and the optional finalize through the facade on the documents matching
	// item, with scopeVariables and the output collection passed along. A null result gives an
	// empty list with total 0, while a result with no items gives an empty list but keeps its own
	// total, so the total can be nonzero with no items.
	public SearchDTO<JSONEx> mapreduce(QueryImpl<JSONEx> item, Map<String, Object> scopeVariables, String map, String reduce, String collection, String finalize) {
		try {
			SearchResult<JSONEx> result = getBusinessFacade().mapreduce(getMagic(), item, scopeVariables, map, reduce, collection, finalize);
			if(result == null || CollectionUtils.isEmpty(result.getItems())){
				return new SearchDTO<JSONEx>(new ArrayList<JSONEx>(), result == null? 0 : result.getTotal());
			}
			return new SearchDTO<JSONEx>(result.getItems(), result.getTotal());
		} catch (Exception e) {
			logger.debug("error while query items.", e);
			throw new WebOSBOException(e);
		}
	}

	// Same as the next overload with subTypes null, so each item goes through the two-argument
	// JSONUtil.transfer.
	public <M> SearchDTO<M> mapreduce(QueryImpl<JSONEx> item, Map<String, Object> scopeVariables, Class<M> type, String map, String reduce, String collection, String finalize) {
		return mapreduce(item, scopeVariables, type, null, map, reduce, collection, finalize);
	}

	// Same facade call as the untyped form, then each JSONEx becomes one M. The subTypes map, when
	// present, is handed to the three-argument transfer, and the result's total is carried over
	// unchanged.
	public <M> SearchDTO<M> mapreduce(QueryImpl<JSONEx> item, Map<String, Object> scopeVariables, Class<M> type, Map<String, Class<?>> subTypes, String map, String reduce, String collection, String finalize) {
		try {
			SearchResult<JSONEx> result = getBusinessFacade().mapreduce(getMagic(), item, scopeVariables, map, reduce, collection, finalize);
			List<M> datas = new ArrayList<M>();
			if(result == null || CollectionUtils.isEmpty(result.getItems())) {
				return new SearchDTO<M>(datas, result == null ? 0 : result.getTotal());
			}
			for(JSONEx json : result.getItems()) {
				if (subTypes == null) {
					datas.add(JSONUtil.transfer(json, type));
				} else {
					datas.add(JSONUtil.transfer(json, type, subTypes));
				}
			}
			return new SearchDTO<M>(datas, result.getTotal());
		} catch (Exception e) {
			logger.debug("error while query items.", e);
			throw new WebOSBOException(e);
		}
	}

	// Runs query(item) with a new QueryImpl that has no conditions set here; that call already
	// wraps its failures, so they arrive here wrapped a second time.
	public SearchDTO<JSONEx> query() throws WebOSBOException {
		try {
			return query(new QueryImpl<JSONEx>());
		} catch (Exception e) {
			logger.warn("error while query data.", e);
			throw new WebOSBOException(e);
		}
	}

	// When the facade returns null or no items, the DTO holds a null item list and total 0, unlike
	// the typed overloads, which return an empty list. Callers must therefore allow for null items
	// here.
	public SearchDTO<JSONEx> query(final QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			SearchResult<JSONEx> result = getBusinessFacade().query(getMagic(), item);
			if(result == null || CollectionUtils.isEmpty(result.getItems())) {
				return new SearchDTO<JSONEx>(null, 0);
			}
			return new SearchDTO<JSONEx>(result.getItems(), result.getTotal());
		} catch (Exception e) {
			logger.debug("error while query items.", e);
			throw new WebOSBOException(e);
		}
	}

	// Typed query with no subTypes map.
	public <M> SearchDTO<M> query(QueryImpl<JSONEx> item, Class<M> type) throws WebOSBOException {
		return query(item, type, null);
	}

	// Converts each stored JSONEx to type M in the facade's order. An empty result yields an empty
	// list together with the result's total, or 0 when the result is null.
	public <M> SearchDTO<M> query(QueryImpl<JSONEx> item, Class<M> type, Map<String, Class<?>> subTypes) throws WebOSBOException {
		try {
			SearchResult<JSONEx> result = getBusinessFacade().query(getMagic(), item);
			List<M> datas = new ArrayList<M>();
			if(result == null || CollectionUtils.isEmpty(result.getItems())) {
				return new SearchDTO<M>(datas, result == null ? 0 : result.getTotal());
			}
			for(JSONEx bo : result.getItems()) {
				if (subTypes == null) {
					datas.add(JSONUtil.transfer(bo, type));
				} else {
					datas.add(JSONUtil.transfer(bo, type, subTypes));
				}
			}
			return new SearchDTO<M>(datas, result.getTotal());
		} catch (Exception e) {
			logger.debug("error while query items.", e);
			throw new WebOSBOException(e);
		}
	}

	// Loads one document by key under the current magic.
	public JSONEx load(String key) throws WebOSBOException {
		try {
			return getBusinessFacade().load(getMagic(), key);
		} catch (Exception e) {
			logger.warn("error while load data.", e);
			throw new WebOSBOException(e);
		}
	}

	// Loads one document matching item; which one is chosen when several match is up to the
	// facade.
	public JSONEx load(QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			return getBusinessFacade().load(getMagic(), item);
		} catch (Exception e) {
			logger.warn("error while load data.", e);
			throw new WebOSBOException(e);
		}
	}

	// Adds with an empty prefix.
	public String add(final JSONEx item) throws WebOSBOException {
		return add("", item);
	}

	// Returns the facade's String for the stored item; prefix is passed through unchanged.
	public String add(String prefix, final JSONEx item) throws WebOSBOException {
		try {
			return getBusinessFacade().add(getMagic(), prefix, item);
		} catch (Exception e) {
			logger.error("error while add data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// Like add, but returns the facade's JSONEx instead of a String; uses an empty prefix.
	public JSONEx addLoad(final JSONEx item) throws WebOSBOException {
		return addLoad("", item);
	}

	public JSONEx addLoad(String prefix, final JSONEx item) throws WebOSBOException {
		try {
			return getBusinessFacade().addLoad(getMagic(), prefix, item);
		} catch (Exception e) {
			logger.error("error while addLoad data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// A call with only an item resolves to add(JSONEx) above, because Java prefers an overload
	// without varargs. This one runs only when keywords are supplied.
	public String add(final JSONEx item, final String... keywords) throws WebOSBOException {
		return add("", item, keywords);
	}

	public String add(String prefix, final JSONEx item, final String... keywords) throws WebOSBOException {
		try {
			return getBusinessFacade().add(getMagic(), prefix, item, keywords);
		} catch (Exception e) {
			logger.error("error while add data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	public JSONEx addLoad(final JSONEx item, final String... keywords) throws WebOSBOException {
		return addLoad("", item, keywords);
	}

	public JSONEx addLoad(String prefix, final JSONEx item, final String... keywords) throws WebOSBOException {
		try {
			return getBusinessFacade().addLoad(getMagic(), prefix, item, keywords);
		} catch (Exception e) {
			logger.error("error while addLoad item. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// Turns each top-level field of update into a set on a new UpdateImpl, then applies it to the
	// document whose _id matches key. For example, {"a":1,"b":"x"} gives set("a",1) and
	// set("b","x"). If JSONUtil yields no object, nothing is sent to the facade and update is
	// returned as it was passed.
	public JSONEx findModify(final String key, JSONEx update) throws WebOSBOException {
		UpdateImpl item = new UpdateImpl();
		JSONObject data = JSONUtil.getJSONObject(update);
		if (data == null || data.keySet() == null) {
			return update;
		}
		for (Object field : data.keySet()) {
			((Update) item).set((String) field, data.get(field));
		}
		return findModify(key, item);
	}

	// Runs with upsert false.
	public JSONEx findModify(final String key, UpdateImpl<JSONEx> update) throws WebOSBOException {
		return findModify(key, update, false);
	}

	// Builds an _id equality query, converting key with BaseDBStore.getId before comparing.
	public JSONEx findModify(final String key, UpdateImpl<JSONEx> update, final boolean upsert) throws WebOSBOException {
		QueryImpl<JSONEx> item = new QueryImpl();
		item.field("_id").equal(BaseDBStore.getId(key));
		return findModify(update, item, upsert);
	}

	public JSONEx findModify(UpdateImpl<JSONEx> update, final QueryImpl<JSONEx> item) throws WebOSBOException {
		return findModify(update, item, false);
	}

	// Throwable is caught, so Errors from the facade are wrapped too.
	public JSONEx findModify(UpdateImpl<JSONEx> update, final QueryImpl<JSONEx> item, final boolean upsert) throws WebOSBOException {
		try {
			return getBusinessFacade().findModify(getMagic(), update, item, upsert);
		} catch (Throwable e) {
			throw new WebOSBOException(e);
		}
	}

	// Same field-to-set conversion as findModify above, but returns nothing. When there is no JSON
	// object, the call silently does nothing.
	public void update(final String key, JSONEx update) throws WebOSBOException {
		UpdateImpl item = new UpdateImpl();
		JSONObject data = JSONUtil.getJSONObject(update);
		if (data == null || data.keySet() == null) {
			return;
		}
		for (Object field : data.keySet()) {
			((Update) item).set((String) field, data.get(field));
		}
		update(key, item);
	}

	// The key goes to the facade as is, rather than as a built _id query.
	public void update(final String key, UpdateImpl<JSONEx> update) throws WebOSBOException {
		try {
			getBusinessFacade().update(getMagic(), key, update);
		} catch (Exception e) {
			logger.error("error while update item.{}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	public void update(UpdateImpl<JSONEx> update, QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			getBusinessFacade().update(getMagic(), update, item);
		} catch (Exception e) {
			logger.error("error while update item.{}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	// upsert is passed through unchanged to the facade.
	public void update(UpdateImpl<JSONEx> update, QueryImpl<JSONEx> item, final boolean upsert) throws WebOSBOException {
		try {
			getBusinessFacade().update(getMagic(), update, item, upsert);
		} catch (Exception e) {
			logger.error("error while update item. {}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	// upsert and multi are passed through unchanged to the facade.
	public void update(UpdateImpl<JSONEx> update, QueryImpl<JSONEx> item, final boolean upsert, final boolean multi) throws WebOSBOException {
		try {
			getBusinessFacade().update(getMagic(), update, item, upsert, multi);
		} catch (Exception e) {
			logger.error("error while update item. {}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	// Passes only the magic, so the facade decides the scope of removal for the whole collection.
	public void removeAll() throws WebOSBOException {
		try {
			getBusinessFacade().removeAll(getMagic());
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public void remove(String key) throws WebOSBOException {
		try {
			getBusinessFacade().remove(getMagic(), key);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public void remove(QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			getBusinessFacade().remove(getMagic(), item);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	// Returns the facade's count of documents matching item.
	public long count(QueryImpl<JSONEx> item) throws WebOSBOException {
		try {
			return getBusinessFacade().count(getMagic(), item);
		} catch (Exception e) {
			logger.debug("error while remove item.", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public long count() throws WebOSBOException {
		try {
			return getBusinessFacade().count(getMagic());
		} catch (Exception e) {
			logger.debug("error while remove item.", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	// Failures are logged at warn level and swallowed, so a caller cannot tell from this call
	// whether the index exists.
	public void ensureIndex(final String fields) {
		try {
			getBusinessFacade().ensureIndex(getMagic(), fields);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	// unique and spare are passed to the facade unchanged; failures are only logged.
	public void ensureIndex(final String fields, final boolean unique, final boolean spare) {
		try {
			getBusinessFacade().ensureIndex(getMagic(), fields, unique, spare);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	// Adds the ascending flag, with the same swallowing of failures.
	public void ensureIndex(final String fields, final boolean unique, final boolean spare, final boolean ascending) {
		try {
			getBusinessFacade().ensureIndex(getMagic(), fields, unique, spare, ascending);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	// Adds the cap flag, with the same swallowing of failures.
	public void ensureIndex(final String fields, final boolean unique, final boolean spare, final boolean ascending, final boolean cap) {
		try {
			getBusinessFacade().ensureIndex(getMagic(), fields, unique, spare, ascending, cap);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	// Since FileInputStream is an InputStream, Java picks this more specific overload for
	// FileInputStream arguments and the next one for other streams.
	public String saveFile(FileInputStream stream, String contentType) throws WebOSBOException {
		return saveFile(stream, contentType, null);
	}

	public String saveFile(InputStream file, String contentType) throws WebOSBOException {
		return saveFile(file, contentType, null);
	}

	// Returns the String the facade produces for the stored stream; config may be null, as the
	// shorter overloads pass it.
	public String saveFile(FileInputStream stream, String contentType, Map<String, Object> config) throws WebOSBOException {
		try {
			return getBusinessFacade().saveFile(getMagic(), stream, contentType, config);
		} catch (Exception e) {
			logger.error("error while save file data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	public String saveFile(InputStream stream, String contentType, Map<String, Object> config) throws WebOSBOException {
		try {
			return getBusinessFacade().saveFile(getMagic(), stream, contentType, config);
		} catch (Exception e) {
			logger.error("error while save file data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// Byte-array form with no config map.
	public String saveFile(byte[] contentFile, String contentType) throws WebOSBOException {
		return saveFile(contentFile, contentType, null);
	}

	public String saveFile(byte[] contentFile, String contentType, Map<String, Object> config) throws WebOSBOException {
		try {
			return getBusinessFacade().saveFile(getMagic(), contentFile, contentType, config);
		} catch (Exception e) {
			logger.error("error while save file data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// A null file makes this a no-op; otherwise the facade receives the target file for fileId.
	public void loadFile(String fileId, File file) throws WebOSBOException {
		if (file != null) {
			try {
				getBusinessFacade().loadFile(getMagic(), fileId, file);
			} catch (Throwable e) {
				logger.error("error while delete file data.{}", e);
				throw new WebOSBOException(e);
			}
		}
	}

	// This method declares no throws clause yet throws WebOSBOException, so that exception type is
	// unchecked. A null stream makes the call a no-op.
	public void loadFile(String fileId, OutputStream stream) {
		if (stream != null) {
			try {
				getBusinessFacade().loadFile(getMagic(), fileId, stream);
			} catch (Throwable e) {
				logger.error("error while delete file data.{}", e);
				throw new WebOSBOException(e);
			}
		}
	}

	// Deletes by uid under the current magic.
	public void deleteFile(final String uid) throws WebOSBOException {
		try {
			getBusinessFacade().deleteFile(getMagic(), uid);
		} catch (Exception e) {
			logger.error("error while save file data. {}", e);
			throw new WebOSBOException(e);
		}
	}

	// Deletes through the facade's filter-based call, using config as the filter.
	public void deleteFile(Map<String, Object> config) throws WebOSBOException {
		try {
			getBusinessFacade().deleteFileByFilter(getMagic(), config);
		} catch (Exception e) {
			logger.error("error while save file data. {}", e);
			throw new WebOSBOException(e);
		}
	}
}
