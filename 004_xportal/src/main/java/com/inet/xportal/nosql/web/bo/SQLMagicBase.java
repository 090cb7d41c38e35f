/*
 * Gives subclasses typed data access to one named collection (the "magic") through a
 * MagicContentBF facade. The constructor caches a RightDTO per magic in the static ownerMap, built
 * from the DataSecurity annotation, and takes the owner array from it. On web deploy it also
 * creates indexes and registers the model class with DataSSFManager. Every query, lookup, load,
 * count, distinct and map-reduce call first passes its query through _dataSecurity, which narrows
 * results to the members allowed for the current principal. Results come back as JSONDB documents,
 * and convert turns them into D or another class. getModel and dynamicBuilder move dynamic
 * properties between request maps, DynPropBase models and flat documents.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.NoSQLConstant;
import com.inet.xportal.nosql.web.annotation.DataSSFolder;
import com.inet.xportal.nosql.web.annotation.DataSecurity;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.DataSSFManager;
import com.inet.xportal.nosql.web.data.DynPropBase;
import com.inet.xportal.nosql.web.data.DynPropperty;
import com.inet.xportal.nosql.web.data.RightDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.dss.DataSSProvider;
import com.inet.xportal.nosql.web.model.FirmDynPropperty;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.FilterOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.jboss.weld.context.bound.BoundRequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * D is the model class that getClassConvetor returns and that the convenience overloads convert
 * results into.
 */
public abstract class SQLMagicBase<D> {
	private final static Logger logger = LoggerFactory.getLogger(SQLMagicBase.class);
	/**
	 * Shared by every subclass and keyed by magic. Only the first constructor run for a magic
	 * fills its entry, so later instances with the same magic reuse that RightDTO even if their
	 * own annotation or rights() differ.
	 */
	public final static ConcurrentHashMap<String, RightDTO> ownerMap = new ConcurrentHashMap<>();
	private String magic;
	private final MagicContentBF businessFacade;
	private boolean geography;
	/**
	 * Taken from the cached RightDTO for this magic. When the class has no DataSecurity
	 * annotation, that RightDTO is built with a null owner array, and a null owner turns off
	 * filtering in _dataSecurity.
	 */
	protected final String[] owner;

	protected SQLMagicBase(MagicContentBF businessFacade, String magic) {
		this(businessFacade, magic, false);
	}

	/**
	 * getClassConvetor, rights, magicContext and ensureIndex are called from this constructor,
	 * before subclass fields are set, so overrides of them must not depend on subclass instance
	 * state.
	 */
	protected SQLMagicBase(MagicContentBF businessFacade, String magic, boolean geography) {
		super();
		this.businessFacade = businessFacade;
		this.magic = magic;
		this.geography = geography;
		if (!ownerMap.containsKey(magic)) {
			if (this.getClass().isAnnotationPresent(DataSecurity.class)) {
				// Reuses the list already registered under DATASECURITY, or starts an empty one,
				// so the set of secured classes grows across subclasses instead of being replaced.
				List<Class<?>> securities = ServiceScanManager.INSTANCE.services().contains(NoSQLConstant.DATASECURITY)
						? (List<Class<?>>) ServiceScanManager.INSTANCE.services().getItem(NoSQLConstant.DATASECURITY)
						: new ArrayList<Class<?>>();
				DataSecurity security = this.getClass().getAnnotation(DataSecurity.class);
				// The contains check keeps a class from being added twice when several magics or
				// instances share it.
				if (!securities.contains(this.getClass())) {
					securities.add(this.getClass());
					ServiceScanManager.INSTANCE.services().setItem(NoSQLConstant.DATASECURITY, securities);
				}
				// Array order matters: _dataSecurity uses index 0 as the field filtered with IN
				// and index 2 as the category passed to dataSecurity; index 1 is not read here.
				ownerMap.put(magic, new RightDTO(new String[] { security.owner(), security.firm(), security.category() },
						rights()));
			} else
				ownerMap.put(magic, new RightDTO(null, rights()));
		}
		// Read back from the map rather than from the annotation, so an entry placed earlier for
		// the same magic wins.
		owner = ownerMap.get(magic).getOwner();
		// Index creation and DataSSF registration run only when the cache reports a web deploy;
		// otherwise construction only sets fields and the owner entry.
		if (WebContext.INSTANCE.cache().isWebdeploy()) {
			// Geography collections get the "*,uuid" key string; all others get an index on uuid
			// alone. ensureIndex only logs failures, so a failed index never stops construction.
			if (geography)
				ensureIndex("*,uuid");
			else
				ensureIndex("uuid");
			// The model is registered if it extends DynPropBase or carries DataSSFolder. The array
			// order [dynamic flag, folder flag, model class, dbname, magic] is fixed for whoever
			// reads the factory entry.
			boolean _daPrten = ClazzUtils.isExtendedFrom(getClassConvetor(), DynPropBase.class),
					_dssPrten = this.getClassConvetor().isAnnotationPresent(DataSSFolder.class);
			if (_daPrten || _dssPrten)
				DataSSFManager.INSTANCE.factory().setItem(getModelName(), new Object[] { _daPrten, _dssPrten,
						getClassConvetor(), this.getBusinessFacade().dbname(), this.getMagic() });
		}
	}

	/**
	 * Hook that getMagic passes through on every call. The default returns the name unchanged; an
	 * override can map it, for example per context, and that mapped name is then the collection
	 * used by every facade call.
	 */
	protected String magicContext(String magic) {
		return magic;
	}

	protected final String getMagic() {
		return magicContext(magic);
	}

	/**
	 * Delegates to the facade, so the prefix is whatever the facade currently holds.
	 */
	protected String getPrefix() {
		return this.businessFacade.getPrefix();
	}

	public final WebRequestScope getWebRequestScope() {
		return this.businessFacade.getWebScope();
	}

	public final BoundRequestContext getRequestScope() {
		return this.businessFacade.getRequestScope();
	}

	/**
	 * _dataSecurity filters only when its right argument is in this list. Every call in this class
	 * passes "query", so an override that leaves out "query" turns off member filtering for all
	 * reads.
	 */
	protected List<String> rights() {
		return Arrays.asList("update", "remove", "query");
	}

	public String dadassCondition() {
		return "";
	}

	/**
	 * Runs only when both firmPrefix and category are non-empty. It registers dssPrefix for the
	 * firm, removes the firm and category from the exclusive set, then registers each restrict
	 * item; a null or empty restrictItems skips only the last step.
	 */
	protected final void datassRestriction(String dssPrefix, String firmPrefix, String category,
			List<String> restrictItems) {
		if (StringUtils.hasLength(firmPrefix) && StringUtils.hasLength(category)) {
			((DataSSSourceBO) WebContext.INSTANCE.cache().getBean(DataSSSourceBO.class)).register(dssPrefix,
					firmPrefix);
			((DataSSExclusiveBO) WebContext.INSTANCE.cache().getBean(DataSSExclusiveBO.class)).unregister(firmPrefix,
					category);
			if (!CollectionUtils.isEmpty(restrictItems)) {
				for (String resItem : restrictItems)
					((DataSSRestrictionBO) WebContext.INSTANCE.cache().getBean(DataSSRestrictionBO.class)).register(
							firmPrefix, category, resItem);
			}
		}
	}

	/**
	 * Pushes this instance's geography flag into the facade on every access, so each call made
	 * through this getter runs with this object's setting. Methods that read the businessFacade
	 * field directly skip this step.
	 */
	protected final MagicContentBF getBusinessFacade() {
		businessFacade.setGeography(geography);
		return businessFacade;
	}

	/**
	 * Builds a DSS query over this facade's database and collection, limited to the given fields;
	 * it does not go through _dataSecurity.
	 */
	public final DataSSProvider.DataSSQuery dssBuilder(String... fields) throws WebOSBOException {
		return SiteProfileUtil.dssProxy().queryBuilder(this.businessFacade.dbname()).from(this.getMagic())
				.restrict(fields);
	}

	public final JSONObject dssQuery(DataSSProvider.DataSSQuery query) throws WebOSBOException {
		return SiteProfileUtil.dssProxy().query(query);
	}

	/**
	 * Any Throwable from the facade, including errors, is wrapped in WebOSBOException without
	 * logging.
	 */
	public <T> List<T> distinct(final String fieldName, final Class<T> resultClass,
			final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().distinct(this.getMagic(), fieldName, resultClass,
					_dataSecurity(query, "query"));
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	/**
	 * Same as the typed form but returns the distinct values as strings.
	 */
	public List<String> distinct(final String fieldName, final QueryImpl<JSONDB> query)
			throws WebOSBOException {
		try {
			return this.getBusinessFacade().distinct(this.getMagic(), fieldName, _dataSecurity(query, "query"));
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	public List<String> distinct(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().distinct(this.getMagic(), _dataSecurity(query, "query"));
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	/**
	 * Returns the ids of the documents that match the query after member filtering.
	 */
	public List<ObjectId> objectIds(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().objectIds(this.getMagic(), _dataSecurity(query, "query"));
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	/**
	 * Unlike the read methods, this uses no security filter; it only names the collection to drop
	 * alongside this magic.
	 */
	public void removeTmpCollection(final String collName) throws WebOSBOException {
		try {
			this.getBusinessFacade().removeTmpCollection(this.getMagic(), collName);
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	/**
	 * Converts to D using the default children map, with no output collection name.
	 */
	public SearchDTO<D> mapreduce(final QueryImpl<JSONDB> query, Map<String, Object> scopes, final String mapFunc,
			final String reduceFunc, final String finalizeFunc) {
		return this.mapreduce(query, scopes, mapFunc, reduceFunc, finalizeFunc, null);
	}

	/**
	 * Uses modelClass with no children map, so nested values convert by JSONUtil's defaults.
	 */
	public <M> SearchDTO<M> mapreduce(final QueryImpl<JSONDB> query, Map<String, Object> scopes,
			final Class<M> modelClass, final String mapFunc, final String reduceFunc, final String finalizeFunc) {
		return this.mapreduce(query, scopes, modelClass, null, mapFunc, reduceFunc, finalizeFunc, null);
	}

	/**
	 * Passes this class's model class and children map to the full overload.
	 */
	public SearchDTO<D> mapreduce(final QueryImpl<JSONDB> query, Map<String, Object> scopes, final String mapFunc,
			final String reduceFunc, final String finalizeFunc, final String mapName) {
		return this.mapreduce(query, scopes, this.getClassConvetor(), this.childrenConvertMap(), mapFunc, reduceFunc,
				finalizeFunc, mapName);
	}

	public <M> SearchDTO<M> mapreduce(final QueryImpl<JSONDB> query, Map<String, Object> scopes,
			final Class<M> modelClass, final String mapFunc, final String reduceFunc, final String finalizeFunc,
			final String mapName) {
		return this.mapreduce(query, scopes, modelClass, null, mapFunc, reduceFunc, finalizeFunc, mapName);
	}

	/**
	 * All map-reduce overloads end here. The query is filtered, and each returned document is
	 * converted with modelClass and childrenConvertMap.
	 */
	public <M> SearchDTO<M> mapreduce(final QueryImpl<JSONDB> query, Map<String, Object> scopes,
			final Class<M> modelClass, final Map<String, Class<?>> childrenConvertMap, final String mapFunc,
			final String reduceFunc, final String finalizeFunc, final String mapName) {
		try {
			final SearchResult<JSONDB> results = this.getBusinessFacade().mapreduce(this.getMagic(),
					_dataSecurity(query, "query"), scopes, mapFunc, reduceFunc, finalizeFunc, mapName);
			final List<M> models = new ArrayList<>();
			// A null result gives an empty list with total 0. A result with no items keeps its
			// reported total, so a total can be non-zero while the list is empty, as with paging
			// past the end.
			if (results != null && !CollectionUtils.isEmpty(results.getItems())) {
				for (final JSONDB jsonObj : results.getItems())
					models.add(this.convert(jsonObj, modelClass, childrenConvertMap));
				return new SearchDTO<M>(models, results.getTotal());
			}
			return new SearchDTO<M>(models, results == null ? 0 : results.getTotal());
		} catch (Exception e) {
			// Logs and rethrows any Exception; conversion failures from convert arrive here
			// already wrapped.
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * An empty query still passes through _dataSecurity, so for a secured class it returns only
	 * the caller's permitted records rather than the whole collection.
	 */
	public SearchDTO<D> query() throws WebOSBOException {
		return this.query(new QueryImpl<JSONDB>());
	}

	public SearchDTO<D> query(final QueryImpl<JSONDB> query) throws WebOSBOException {
		return this.query(query, this.getClassConvetor(), this.childrenConvertMap());
	}

	public <M> SearchDTO<M> query(final QueryImpl<JSONDB> query, final Class<M> modelClass) throws WebOSBOException {
		return this.query(query, modelClass, null);
	}

	/**
	 * Same result shaping as mapreduce: null result gives 0; empty items keep the facade's total.
	 */
	public <M> SearchDTO<M> query(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap) throws WebOSBOException {
		try {
			final SearchResult<JSONDB> results = this.getBusinessFacade().query(this.getMagic(),
					_dataSecurity(query, "query"));
			final List<M> models = new ArrayList<>();
			if (results != null && !CollectionUtils.isEmpty(results.getItems())) {
				for (final JSONDB jsonObj : results.getItems())
					models.add(this.convert(jsonObj, modelClass, childrenConvertMap));
				return new SearchDTO<M>(models, results.getTotal());
			}
			return new SearchDTO<M>(models, results == null ? 0 : results.getTotal());
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	public final String dssSelect(String[] column) throws WebOSBOException {
		return "SELECT";
	}

	public final String dssWhere() throws WebOSBOException {
		return "SELECT ";
	}

	/**
	 * Join-style lookup where the target queries describe the collections to join; the security
	 * filter applies only to the base query, not to target or targets.
	 */
	public SearchDTO<D> lookups(final QueryImpl<JSONDB> query, final QueryImpl<JSONDB> target,
			final QueryImpl<?>... targets) throws WebOSBOException {
		return this.lookups(query, this.getClassConvetor(), this.childrenConvertMap(), target, targets);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final QueryImpl<JSONDB> target, final QueryImpl<?>... targets) throws WebOSBOException {
		return this.lookups(query, modelClass, null, target, targets);
	}

	/**
	 * All lookups that take target queries end here, with the same null and empty result handling
	 * as query.
	 */
	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final QueryImpl<JSONDB> target,
			final QueryImpl<?>... targets) throws WebOSBOException {
		try {
			final SearchResult<JSONDB> results = this.getBusinessFacade().lookups(this.getMagic(),
					_dataSecurity(query, "query"), target, targets);
			final List<M> models = new ArrayList<>();
			if (results != null && !CollectionUtils.isEmpty(results.getItems())) {
				for (final JSONDB jsonObj : results.getItems())
					models.add(this.convert(jsonObj, modelClass, childrenConvertMap));
				return new SearchDTO<M>(models, results.getTotal());
			}
			return new SearchDTO<M>(models, results == null ? 0 : results.getTotal());
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * When a call passes String[] arrays, Java picks this String[]... overload over the
	 * Object[]... one because it is more specific; an explicit Object[] argument is needed to
	 * reach the single-flag path.
	 */
	public SearchDTO<D> lookups(final QueryImpl<JSONDB> query, final String[]... expressions)
			throws WebOSBOException {
		return this.lookups(null, query, this.getClassConvetor(), this.childrenConvertMap(), null, expressions);
	}

	/**
	 * Defaults single to false.
	 */
	public SearchDTO<D> lookups(final QueryImpl<JSONDB> query, final Object[]... expressions)
			throws WebOSBOException {
		return this.lookups(query, false, expressions);
	}

	public SearchDTO<D> lookups(final QueryImpl<JSONDB> query, final boolean single, final Object[]... expressions)
			throws WebOSBOException {
		return this.lookups(null, query, this.getClassConvetor(), this.childrenConvertMap(), single, expressions);
	}

	/**
	 * No initial values are passed; initType is forwarded unchanged.
	 */
	public SearchDTO<D> lookups(final QueryImpl<JSONDB> query, final String initType, final String[]... expressions)
			throws WebOSBOException {
		return this.lookups(null, query, initType, expressions);
	}

	/**
	 * Starts from initValues and uses D with the default children map; initType is null.
	 */
	public SearchDTO<D> lookups(final Document initValues, final QueryImpl<JSONDB> query, final String[]... expressions)
			throws WebOSBOException {
		return this.lookups(initValues, query, this.getClassConvetor(), this.childrenConvertMap(), null, expressions);
	}

	public SearchDTO<D> lookups(final Document initValues, final QueryImpl<JSONDB> query, final boolean single,
			final Object[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, this.getClassConvetor(), this.childrenConvertMap(), single, expressions);
	}

	public SearchDTO<D> lookups(final Document initValues, final QueryImpl<JSONDB> query, final String initType,
			final String[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, this.getClassConvetor(), this.childrenConvertMap(), initType,
				expressions);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final String[]... expressions) throws WebOSBOException {
		return this.lookups(query, modelClass, null, null, expressions);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass, final boolean single,
			final Object[]... expressions) throws WebOSBOException {
		return this.lookups(null, query, modelClass, null, single, expressions);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass, final String initType,
			final String[]... expressions) throws WebOSBOException {
		return this.lookups(query, modelClass, null, initType, expressions);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final String initType, final String[]... expressions)
			throws WebOSBOException {
		return this.lookups(null, query, modelClass, childrenConvertMap, initType, expressions);
	}

	public <M> SearchDTO<M> lookups(final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final String[]... expressions) throws WebOSBOException {
		return this.lookups(null, query, modelClass, childrenConvertMap, null, expressions);
	}

	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final String[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, modelClass, null, null, expressions);
	}

	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final boolean single, final Object[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, modelClass, null, single, expressions);
	}

	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final String initType, final String[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, modelClass, null, initType, expressions);
	}

	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final String[]... expressions) throws WebOSBOException {
		return this.lookups(initValues, query, modelClass, childrenConvertMap, null, expressions);
	}

	/**
	 * All initType-based lookups that return models end here; initValues may be null, and the
	 * facade receives it unchanged.
	 */
	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final String initType, final String[]... expressions)
			throws WebOSBOException {
		try {
			final SearchResult<JSONDB> results = this.getBusinessFacade().lookups(this.getMagic(), initValues,
					_dataSecurity(query, "query"), initType, expressions);
			final List<M> models = new ArrayList<>();
			if (results != null && !CollectionUtils.isEmpty(results.getItems())) {
				for (final JSONDB jsonObj : results.getItems())
					models.add(this.convert(jsonObj, modelClass, childrenConvertMap));
				return new SearchDTO<M>(models, results.getTotal());
			}
			return new SearchDTO<M>(models, results == null ? 0 : results.getTotal());
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Core of the single-flag lookups; beyond the flag and Object[] expressions, it works like the
	 * initType variant.
	 */
	public <M> SearchDTO<M> lookups(final Document initValues, final QueryImpl<JSONDB> query, final Class<M> modelClass,
			final Map<String, Class<?>> childrenConvertMap, final boolean single, final Object[]... expressions)
			throws WebOSBOException {
		try {
			final SearchResult<JSONDB> results = this.getBusinessFacade().lookups(this.getMagic(), initValues,
					_dataSecurity(query, "query"), single, expressions);
			final List<M> models = new ArrayList<>();
			if (results != null && !CollectionUtils.isEmpty(results.getItems())) {
				for (final JSONDB jsonObj : results.getItems())
					models.add(this.convert(jsonObj, modelClass, childrenConvertMap));
				return new SearchDTO<M>(models, results.getTotal());
			}
			return new SearchDTO<M>(models, results == null ? 0 : results.getTotal());
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * The raw variants return the facade's SearchResult as is, with no model conversion, but still
	 * apply the security filter.
	 */
	public SearchResult<JSONDB> rawLookups(final QueryImpl<JSONDB> query, final String[]... expressions)
			throws WebOSBOException {
		return this.rawLookups(null, query, null, expressions);
	}

	public SearchResult<JSONDB> rawLookups(final QueryImpl<JSONDB> query, final boolean single,
			final Object[]... expressions) throws WebOSBOException {
		return this.rawLookups(null, query, single, expressions);
	}

	/**
	 * Calls the facade overload without initValues rather than passing null, unlike the
	 * two-argument raw form above.
	 */
	public SearchResult<JSONDB> rawLookups(final QueryImpl<JSONDB> query, final String initType,
			final String[]... expressions) throws WebOSBOException {
		try {
			return this.getBusinessFacade().lookups(this.getMagic(), _dataSecurity(query, "query"), initType,
					expressions);
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	public SearchResult<JSONDB> rawLookups(final Document initValues, final QueryImpl<JSONDB> query,
			final String initType, final String[]... expressions) throws WebOSBOException {
		try {
			return this.getBusinessFacade().lookups(this.getMagic(), initValues, _dataSecurity(query, "query"),
					initType, expressions);
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	public SearchResult<JSONDB> rawLookups(final Document initValues, final QueryImpl<JSONDB> query,
			final String[]... expressions) throws WebOSBOException {
		return this.rawLookups(initValues, query, null, expressions);
	}

	public SearchResult<JSONDB> rawLookups(final Document initValues, final QueryImpl<JSONDB> query,
			final boolean single, final Object[]... expressions) throws WebOSBOException {
		try {
			return this.getBusinessFacade().lookups(this.getMagic(), initValues, _dataSecurity(query, "query"), single,
					expressions);
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Raw form of the target-query lookup; only the base query is filtered.
	 */
	public SearchResult<JSONDB> rawLookups(final QueryImpl<JSONDB> query, final QueryImpl<JSONDB> target,
			final QueryImpl<?>... targets) throws WebOSBOException {
		try {
			return this.getBusinessFacade().lookups(this.getMagic(), _dataSecurity(query, "query"), target, targets);
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Filtered query that returns the raw documents.
	 */
	public SearchResult<JSONDB> rawQuery(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().query(this.getMagic(), _dataSecurity(query, "query"));
		} catch (Exception e) {
			logger.error("error while query items. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Builds an _id equality query from the string id and filters it by member, so null comes back
	 * both for a missing document and for one the caller may not see.
	 */
	public D load(final String id) throws WebOSBOException {
		try {
			final JSONDB document = this.getBusinessFacade().load(this.getMagic(), _dataSecurity(id, "query"));
			if (document == null)
				return null;
			return this.convert(document);
		} catch (Exception e) {
			logger.error("error while load item. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Goes through rawLoad, so the same filter applies; a null document gives null before any
	 * conversion.
	 */
	public D load(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			final JSONDB document = this.rawLoad(query);
			if (document == null)
				return null;
			return this.convert(document);
		} catch (Exception e) {
			logger.error("error while load item. {}", e);
			throw new WebOSBOException(e);
		}
	}

	/**
	 * Wraps any Throwable, including errors, without logging.
	 */
	public JSONDB rawLoad(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().load(this.getMagic(), _dataSecurity(query, "query"));
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}

	/**
	 * Counts over an empty query that is still filtered, so a secured class counts only the
	 * caller's permitted records.
	 */
	public long count() throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), _dataSecurity(new QueryImpl<JSONDB>(), "query"));
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public long count(final QueryImpl<JSONDB> query) throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), _dataSecurity(query, "query"));
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	/**
	 * Counts lookup results built with initType and expressions after filtering the base query.
	 */
	public long count(final QueryImpl<JSONDB> query, final String initType, final String[]... expressions)
			throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), _dataSecurity(query, "query"), initType,
					expressions);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public long count(final QueryImpl<JSONDB> query, final String[]... expressions) throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), _dataSecurity(query, "query"), expressions);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	/**
	 * Starts the count from initValues; a null initValues is forwarded unchanged.
	 */
	public long count(final Document initValues, final QueryImpl<JSONDB> query, final String[]... expressions)
			throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), initValues, _dataSecurity(query, "query"),
					expressions);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	public long count(final Document initValues, final QueryImpl<JSONDB> query, final String initType,
			final String[]... expressions) throws WebOSBOException {
		try {
			return this.getBusinessFacade().count(this.getMagic(), initValues, _dataSecurity(query, "query"), initType,
					expressions);
		} catch (Exception e) {
			logger.error("error while remove item. {}", e);
			throw new WebOSBOException("error while remove item.", e);
		}
	}

	/**
	 * Failures are logged as warnings and swallowed; the constructor relies on this so a failed
	 * index cannot abort object creation.
	 */
	public void ensureIndex(final String colKeys) {
		try {
			this.getBusinessFacade().ensureIndex(this.getMagic(), colKeys);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	/**
	 * desc and unique are forwarded to the facade for the index on colKeys.
	 */
	public void ensureIndex(final String colKeys, final boolean desc, final boolean unique) {
		try {
			this.getBusinessFacade().ensureIndex(this.getMagic(), colKeys, desc, unique);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	public void ensureIndex(final String colKeys, final boolean desc, final boolean unique, final boolean sparse) {
		try {
			this.getBusinessFacade().ensureIndex(this.getMagic(), colKeys, desc, unique, sparse);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	public void ensureIndex(final String colKeys, final boolean desc, final boolean unique, final boolean sparse,
			final boolean background) {
		try {
			this.getBusinessFacade().ensureIndex(this.getMagic(), colKeys, desc, unique, sparse, background);
		} catch (Exception e) {
			logger.warn("error while index data.", e);
		}
	}

	/**
	 * Unchecked cast of the result of JSONUtils.magicObject; a mismatch shows up only where the
	 * value is used.
	 */
	protected <T> T transfer(final Object value, Class<T> objectClass) {
		return (T) JSONUtils.magicObject(value, objectClass);
	}

	/**
	 * Converts each element in order into a new list; a null values list fails when the loop
	 * starts.
	 */
	protected <T> List<T> transfer(final List<?> values, Class<T> objectClass) {
		List<T> result = new ArrayList<>();
		for (Object value : values)
			result.add(transfer(value, objectClass));
		return result;
	}

	/**
	 * No security filter applies; the size is for the whole collection.
	 */
	public long getDataSize() throws WebOSBOException {
		try {
			return this.getBusinessFacade().getDataSize(this.getMagic());
		} catch (Exception e) {
			logger.error("error while get datasize of item. {}", e);
			throw new WebOSBOException("error while update item.", e);
		}
	}

	/**
	 * Turns a string id into the store's id form through BaseDBStore.getId, then applies the same
	 * filter as for queries.
	 */
	protected final QueryImpl<JSONDB> _dataSecurity(final String uuid, final String right) {
		QueryImpl<JSONDB> query = new QueryImpl<JSONDB>();
		query.field("_id").equal(BaseDBStore.getId(uuid));
		return _dataSecurity(query, right);
	}

	/**
	 * Filters only when the query, owner, request scope and a matching right are all present and
	 * the principal is non-empty; otherwise the query goes out unchanged. The query object is
	 * changed in place and the same instance is returned.
	 */
	protected final QueryImpl<JSONDB> _dataSecurity(final QueryImpl<JSONDB> query, final String right) {
		if (query != null && owner != null && getWebRequestScope() != null && rights().contains(right)) {
			String principal = getWebRequestScope().getPrincipal();
			if (StringUtils.hasLength(principal)) {
				// The list is changed in place by _overriedMembers, so dataSecurity must return a
				// list that accepts additions.
				List<String> members = ConfigureLoader.INSTANCE.serviceContext().dataSecurity(
						getWebRequestScope().getOrganId(), principal, owner[2], right);
				_overriedMembers(getWebRequestScope().getOrganId(), getWebRequestScope().getFirmPrefix(), principal,
						members);
				// Example: owner {"creator", firm, "doc"}, principal "u1", members ["u2"].
				// _overriedMembers makes ["u2","u1"], and the query becomes creator IN [u2, u1],
				// replacing any earlier condition the caller set on creator.
				query.overried(owner[0], FilterOperator.IN, members);
			}
		}
		return query;
	}

	/**
	 * Default adds the principal only when absent, so callers always see their own records and the
	 * list gains no duplicates; an override may add more members, such as firm-wide ones.
	 */
	protected void _overriedMembers(String organId, String firmPrefix, String principal, List<String> members) {
		if (!members.contains(principal))
			members.add(principal);
	}

	// ----------- magic function -----------

	protected abstract Class<D> getClassConvetor();

	/**
	 * The fully qualified model class name; it is the key for DataSSFManager and for firm dynamic
	 * property definitions.
	 */
	protected final String getModelName() {
		return getClassConvetor().getName();
	}

	/**
	 * A null map makes convert and transfer call JSONUtil without child class mappings.
	 */
	protected Map<String, Class<?>> childrenConvertMap() {
		return null;
	}

	/**
	 * Converts a JSONObject into D, adding the children map only when childrenConvertMap returns
	 * non-null.
	 */
	public final D transfer(JSONObject json) throws Exception {
		if (childrenConvertMap() == null)
			return (D) JSONUtil.transfer(json, getClassConvetor());
		else
			return (D) JSONUtil.transfer(json, getClassConvetor(), childrenConvertMap());
	}

	/**
	 * Only for DynPropBase models, and it changes the document in place: it drops _id, then lifts
	 * each {name, value} entry of dynProperty to a top-level key. Example: dynProperty
	 * [{name:"color", value:"red"}] becomes color:"red"; a later entry or an existing key with the
	 * same name is overwritten.
	 */
	public final void dynamicBuilder(JSONDB document) {
		if (ClazzUtils.isExtendedFrom(this.getClassConvetor(), DynPropBase.class)) {
			if (document.containsKey("_id"))
				document.remove("_id");
			if (document.containsKey("dynProperty")) {
				List<Document> dynProperties = (List<Document>) document.remove("dynProperty");
				if (dynProperties != null && dynProperties.size() > 0) {
					for (Document obj : dynProperties)
						document.put(obj.getString("name"), obj.get("value"));
				}
			}
		}
	}

	/**
	 * Asks the action to build the model from the request, then applies the dynamic properties
	 * through the overloads below.
	 */
	@SuppressWarnings("unchecked")
	public final D getModel(final AbstractBaseAction action, final Map<String, Object> dynProperty) {
		return getModel((D) action.getModel(getClassConvetor(), dynProperty), action, dynProperty);
	}

	public final D getModel(D model, final AbstractBaseAction action, final Map<String, Object> dynProperty) {
		return getModel(model, action.getOrganId(), dynProperty);
	}

	/**
	 * Keeps only fields the firm defines for this model name that are present in dynProperty with
	 * a non-null value, and records each with its defined type. With definitions {a, b} and input
	 * {a:1, c:2}, the list is [a=1]. Without definitions the model is left as is; with them, its
	 * list is replaced, even by an empty one.
	 */
	public final D getModel(D model, final String organId, final Map<String, Object> dynProperty) {
		if (!CollectionUtils.isEmpty(dynProperty) && ClazzUtils.isExtendedFrom(this.getClassConvetor(), DynPropBase.class)) {
			FirmDynProppertyBO dynProppertyBO = (FirmDynProppertyBO) WebContext.INSTANCE.cache()
					.getBean(FirmDynProppertyBO.class);
			SearchDTO<FirmDynPropperty> firmDynProperties = dynProppertyBO.query(organId, this.getModelName());
			if (firmDynProperties != null && firmDynProperties.getTotal() > 0) {
				List<DynPropperty> dynProppertys = new ArrayList<>();
				for (FirmDynPropperty firmDynProperty : firmDynProperties.getItems()) {
					if (dynProperty.containsKey(firmDynProperty.getFieldName())) {
						Object val = dynProperty.get(firmDynProperty.getFieldName());
						if (val != null)
							updateDynPropperty(dynProppertys, firmDynProperty.getFieldName(),
									firmDynProperty.getFieldType(), val);
					}
				}
				((DynPropBase) model).setDynProperty(dynProppertys);
			}
		}
		return model;
	}

	@SuppressWarnings("unchecked")
	public final D getModel(D model, final Map<String, Object> dynProperty) {
		if (!CollectionUtils.isEmpty(dynProperty) && ClazzUtils.isExtendedFrom(this.getClassConvetor(), DynPropBase.class)) {
			List<DynPropperty> dynProppertys = new ArrayList<>();
			for (String fieldName : dynProperty.keySet()) {
				Object val = dynProperty.get(fieldName);
				if (val != null)
					updateDynPropperty(dynProppertys, fieldName, val);
			}
			((DynPropBase) model).setDynProperty(dynProppertys);
		}
		return model;
	}

	/**
	 * Finds an existing entry through DynPropperty equality via indexOf; a match is replaced in
	 * place so its position stays, and otherwise the entry is appended.
	 */
	public final void updateDynPropperty(List<DynPropperty> dynProppertys, String name, String type, Object value) {
		DynPropperty dynPropperty = new DynPropperty(name, type, value);
		int indexOf = dynProppertys.indexOf(dynPropperty);
		if (indexOf < 0)
			dynProppertys.add(dynPropperty);
		else
			dynProppertys.set(indexOf, dynPropperty);
	}

	/**
	 * Same replace-or-append rule, for entries built without a type.
	 */
	public final void updateDynPropperty(List<DynPropperty> dynProppertys, String name, Object value) {
		DynPropperty dynPropperty = new DynPropperty(name, value);
		int indexOf = dynProppertys.indexOf(dynPropperty);
		if (indexOf < 0)
			dynProppertys.add(dynPropperty);
		else
			dynProppertys.set(indexOf, dynPropperty);
	}

	/**
	 * Converts to D with the subclass's children map.
	 */
	public final D convert(JSONDB jsonObj) throws WebOSBOException {
		return this.convert(jsonObj, this.getClassConvetor(), this.childrenConvertMap());
	}

	public final <T> T convert(JSONDB jsonObj, final Class<T> modelClass) throws WebOSBOException {
		return this.convert(jsonObj, modelClass, null);
	}

	/**
	 * converts a <tt>DBObj</tt> to the entity class.</br>
	 * 转换</tt>指定的查询</tt>到json对象.
	 * 
	 * @param modelClass
	 *            the entity class.</br>数据模型.
	 * @param childrenConvertMap
	 *            children map.</br>子属性.
	 * @return the entity.</br>数据实体.
	 * @throws WebOSBOException
	 *             the exception object.</br>异常对象.
	 */
	public <T> T convert(final JSONDB jsonObj, final Class<T> modelClass,
			final Map<String, Class<?>> childrenConvertMap) throws WebOSBOException {
		// Asking for JSONDB returns the same document object without copying or conversion; other
		// classes go through JSONUtil, and any failure is wrapped.
		if (JSONDB.class.equals(modelClass))
			return (T) jsonObj;
		try {
			if (childrenConvertMap == null)
				return (T) JSONUtil.transfer(jsonObj, modelClass);
			else
				return (T) JSONUtil.transfer(jsonObj, modelClass, childrenConvertMap);
		} catch (final Throwable ex) {
			throw new WebOSBOException(ex);
		}
	}
}
