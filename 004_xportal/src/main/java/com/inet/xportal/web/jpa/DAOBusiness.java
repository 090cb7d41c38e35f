package com.inet.xportal.web.jpa;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.interfaces.BeanReleaseInvoke;
import com.inet.xportal.web.jpa.criteria.EasyCriteria;
import com.inet.xportal.web.startup.BeanStartupManager;
import com.inet.xportal.web.transaction.JTASupported;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Parameter;
import javax.persistence.Query;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaQuery;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 超类 ，处理常规业务，并支持JTA事务的开启,手动传入{@link JTASupported}实现事务的开启和关闭。<br>
 *
 * @param <T>
 */
public abstract class DAOBusiness<T> implements BeanReleaseInvoke {

  private static final Logger logger = LoggerFactory.getLogger(DAOBusiness.class);

  /**
   * 提供实体管理器
   */
  private final MagicPersistence persistence;

  /**
   * 标记,手动调用事务
   */
  private final JTASupported jta;

  /**
   * 构造器 <br>
   *
   * @param persistence
   */
  protected DAOBusiness(MagicPersistence persistence) {
    // The JTASupported bean is looked up once when the DAO is built; every transactional method
    // here shares it.
    this.jta = WebContext.INSTANCE.cache().getBean(JTASupported.class);
    this.persistence = persistence;
  }

  public final WebRequestScope getScope() {
    return WebContext.INSTANCE.getWebscope();
  }

  @Override
  public void release() {
    // A null or closed manager is skipped, and errors from close are swallowed so release never
    // throws.
    final EntityManager em = this.getEntityManager();
    if (em != null && em.isOpen()) {
      try {
        em.close();
      } catch (Throwable e) {
        /* NOP */}
    }
  }

  /**
   * Gets the unique named query.
   *
   * @return the unique named query
   */
  protected abstract String getUniqueNamedQuery();

  /**
   * Gets the entity manager.
   *
   * @return the entity manager
   */
  protected EntityManager getEntityManager() {
    return persistence.getEntityManager();
  }

  protected JTASupported getTransaction() {
    return jta;
  }

  /**
   * This method will load an object from db by its id.<br>
   *
   * @param clazz
   *          The type of the load object.
   * @param id
   *          The id of the object.
   * @return If the object exists return them, if not return NULL.
   */
  public final T loadByID(Class<T> clazz, Long id) throws BusinessException {
    try {
      // find gives null when no row has the id; a null id fails in find and comes back as
      // BusinessException.
      return getEntityManager().find(clazz, id);
    } catch (Throwable e) {
      logger.error("Exception:", e);
      throw new BusinessException(e);
    }
  }

  /**
   * This method will load a first object o db, this method need define a unique
   * named query on the model, If you want get value from db with another method
   * use load(String, clazz, params)<br>
   *
   *
   * @param clazz
   *          The type of the load object.
   * @param params
   *          The parameters to set into JPA.
   * @return If the object exists return them, if not return NULL.
   */
  public final T load(Class<T> clazz, Object[]... params) throws BusinessException {
    // Only the first row is returned: later matches are dropped, and no match gives null.
    List<T> lst = query(getUniqueNamedQuery(), clazz, params);
    if (lst != null && lst.size() > 0) {
      return lst.get(0);
    }
    return null;
  }

  /**
   * This method will load a first object o db from defined uniques <br>
   * named query<br>
   *
   * @param namedQuery
   *          The uniqueNamedQuery.
   * @param clazz
   *          The Class.
   * @param params
   *          The params to the query.
   * @return The entity.
   */
  public final T load(String namedQuery, Class<T> clazz, Object[]... params) throws BusinessException {
    List<T> lst = query(namedQuery, clazz, params);
    if (lst != null && lst.size() > 0) {
      return lst.get(0);
    }
    return null;
  }

  /**
   * This method will get a list of object o into db, the object can be e <br>
   * ntity or no.<br>
   * <p>
   * 查询存储过程
   *
   * @param <M>
   *          Generics.
   * @param namedQuery
   *          The named query to store procedure.
   * @param clazz
   *          The Class.
   * @param params
   *          The args to mapper.
   * @return The final list, can be NULL.
   */
  public final <M> List<M> storeQuery(String namedQuery, Class<M> clazz, Object[]... params) throws BusinessException {
    logger.debug("storeQuery : {}", namedQuery);
    StoredProcedureQuery queryIns = getEntityManager().createNamedStoredProcedureQuery(namedQuery);
    if (params != null && params.length > 0) {
      for (Object[] fp : params) {
        // Each element is a [name, value] pair, with element 0 cast to String.
        queryIns.setParameter((String) fp[0], fp[1]);
      }
    }
    List<M> lst = null;
    try {
      List<Object[]> qReturn = queryIns.getResultList();
      // A null or empty result leaves lst null, so callers receive null rather than an empty list.
      if (!CollectionUtils.isEmpty(qReturn)) {
        lst = new ArrayList<M>();
        for (Object[] oo : qReturn) {
          lst.add(objectConvert(clazz, oo));
        }
      }
    } catch (Throwable e) {
      logger.error("Query {} fail!", queryIns.toString(), e);
      throw new BusinessException(e);
    }

    return lst;
  }

  /**
   * Execute a store procedure<br>
   *
   * @param namedQuery
   *          The named.
   * @param params
   *          The parameters.
   * @return A first object.
   */
  public final Object storeExecute(String namedQuery, Object[]... params) throws BusinessException {
    logger.debug("storeQuery : {}", namedQuery);
    StoredProcedureQuery queryIns = getEntityManager().createNamedStoredProcedureQuery(namedQuery);
    if (params != null && params.length > 0) {
      for (Object[] fp : params) {
        queryIns.setParameter((String) fp[0], fp[1]);
      }
    }
    try {
      // getSingleResult throws when the procedure yields no row or more than one; both cases
      // arrive wrapped in BusinessException.
      return queryIns.getSingleResult();
    } catch (Throwable e) {
      logger.error("storeExecute {} fail!", queryIns.toString(), e);
      throw new BusinessException(e);
    }
  }

  /**
   * This method will take the return object of the native query, in limit size
   * with page and size<br>
   * <p>
   * 本地查询<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param nativeQuery
   *          The native query.
   * @param lstParams
   *          The list parameter.
   * @param pageIndex
   *          the index page.
   * @param size
   *          the number of result to return
   * @param listCount
   *          if the size is known
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> nativeQuery(String nativeQuery, List<Object> lstParams, int pageIndex, int size, int listCount) throws BusinessException {
    logger.debug("nativeQuery : {}", nativeQuery);
    // The query is native SQL, so the count query is tried as native first.
    return query(getEntityManager().createNativeQuery(nativeQuery), true, lstParams, pageIndex, size, listCount);
  }

  /**
   * This method will take the return object of the native query, in limit size
   * with page and size<br>
   * <p>
   * 本地查询<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param nativeQuery
   *          The native query.
   * @param lstParams
   *          The list parameter.
   * @param pageIndex
   *          the index page.
   * @param size
   *          the number of result to return
   * @param listCount
   *          if the size is known
   * @param clazz
   *          the Class
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> nativeQuery(String nativeQuery, List<Object> lstParams, Class<M> clazz, int pageIndex, int size, int listCount)
      throws BusinessException {
    logger.debug("nativeQuery : {}", nativeQuery);
    javax.persistence.Query nquery = getEntityManager().createNativeQuery(nativeQuery);
    // The total is taken before parameters and paging are set on nquery. The count query is a
    // separate query built from the same text, with lstParams bound to it separately.
    int total = queryCount(nquery, true, lstParams, listCount);
    /*
     * 添加查询参数
     */
    if (!CollectionUtils.isEmpty(lstParams)) {
      for (int i = 0; i < lstParams.size(); i++) {
        nquery.setParameter(i + 1, lstParams.get(i));
      }
    }
    // Paging applies only when pageIndex >= 0 and size > 0, otherwise all rows return. pageIndex
    // is 0-based, so pageIndex 2 with size 20 skips 40 rows and returns at most 20.
    if (pageIndex >= 0 && size > 0) {
      nquery.setFirstResult(pageIndex * size);
      nquery.setMaxResults(size);
    }
    List<M> res = null;
    try {
      List<Object[]> qReturn = nquery.getResultList();
      // No rows leaves a null list inside the SearchResult, not an empty one.
      if (!CollectionUtils.isEmpty(qReturn)) {
        res = new ArrayList<M>();
        for (Object[] oo : qReturn) {
          // Each row's columns are passed in column order to a constructor of clazz, so clazz
          // needs one that fits the row.
          res.add(objectConvert(clazz, oo));
        }
      }
    } catch (Throwable e) {
      logger.error("Query {} fail!", nquery.toString(), e);
      throw new BusinessException(e);
    }
    return new SearchResult<M>(res, total);
  }

  /**
   * This method will take the query object, in limit size than can be specified<br>
   * with page and size<br>
   * 使用JOOQ内建的查询<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param query
   *          The query.
   * @param pageIndex
   *          the index page.
   * @param size
   *          the number of result to return
   * @param listCount
   *          if the size is known
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> query(org.jooq.Query query, int pageIndex, int size, int listCount) throws BusinessException {
    // The jOOQ SQL runs as native SQL, and its bind values are bound positionally in order from
    // ?1.
    return query(getEntityManager().createNativeQuery(query.getSQL()), true, query.getBindValues(), pageIndex, size, listCount);
  }

  /**
   * This method will take the query object, in limit size than can be specified<br>
   * with page and size<br>
   * 使用JOOQ内建的查询<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param <M>
   * @param query
   *          The query.
   * @param clazz
   *          the Class
   * @param pageIndex
   *          the index page.
   * @param size
   *          the number of result to return
   * @param listCount
   *          if the size is known
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> query(org.jooq.Query query, Class<M> clazz, int pageIndex, int size, int listCount) throws BusinessException {
    // jOOQ bind values become positional parameters, bound in order from ?1.
    return nativeQuery(query.getSQL(), query.getBindValues(), clazz, pageIndex, size, listCount);
  }

  /**
   * This method will take the query object, in limit size than can be specified<br>
   * with page and size<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param nativeQuery
   *          The query.
   * @param lstParams
   *          the list parameter to be set into the query
   * @param pageIndex
   *          the index page.
   * @param size
   *          the number of result to return
   * @param listCount
   *          if the size is known
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> query(javax.persistence.Query nativeQuery, List<Object> lstParams, int pageIndex, int size, int listCount)
      throws BusinessException {
    // isNative is false here, so the count query is tried as JPQL first and only then as native
    // SQL.
    return query(nativeQuery, false, lstParams, pageIndex, size, listCount);
  }

  /**
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param nativeQuery
   * @param isNative
   * @param lstParams
   * @param pageIndex
   * @param size
   * @param listCount
   * @return The final list, can be NULL
   */
  public final <M> SearchResult<M> query(javax.persistence.Query nativeQuery, boolean isNative, List<Object> lstParams, int pageIndex, int size,
      int listCount) throws BusinessException {
    // Counting runs first, on a query built from nativeQuery's text, so the parameters and paging
    // set afterwards do not change the total.
    int total = queryCount(nativeQuery, isNative, lstParams, listCount);
    /*
     * 添加查询参数
     */
    if (!CollectionUtils.isEmpty(lstParams)) {
      for (int i = 0; i < lstParams.size(); i++) {
        nativeQuery.setParameter(i + 1, lstParams.get(i));
      }
    }
    if (pageIndex >= 0 && size > 0) {
      nativeQuery.setFirstResult(pageIndex * size);
      nativeQuery.setMaxResults(size);
    }
    List qReturn = null;
    try {
      qReturn = nativeQuery.getResultList();
    } catch (Throwable e) {
      logger.error("Query {} fail!", nativeQuery.toString(), e);
      throw new BusinessException(e);
    }
    return new SearchResult(qReturn, total);
  }

  /**
   * This method get a list of object into defined paginator, you must set page
   * and total size to return the specific<br>
   * datas from db.<br>
   * 使用查询字符串<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   *
   * @param <M>
   *          Generics.
   * @param clazz
   *          The real Class.
   * @param pageIndex
   *          The index of the real page.
   * @param size
   *          The total data in to page
   * @param listCount
   *          If the query size is know
   * @param query
   *          The name of the unique query.
   * @param params
   *          The datas to set into query.
   * @return The list of M objects.
   */
  public final <M> SearchResult<M> query(String query, Class<M> clazz, int pageIndex, int size, int listCount, Object[]... params) throws BusinessException {
    // The query comes back with its named parameters already bound; the total is counted from its
    // text before paging is set.
    TypedQuery<M> tquery = buildTypeQuery(query, clazz, params);
    int listc = queryCount(tquery, false, listCount, params);
    if (pageIndex >= 0 && size > 0) {
      tquery.setFirstResult(pageIndex * size);
      tquery.setMaxResults(size);
    }
    List<M> data = null;
    try {
      data = tquery.getResultList();
    } catch (Throwable e) {
      logger.error("Exception:", e);
      throw new BusinessException(e);
    }
    return new SearchResult<M>(data, listc);
  }

  /**
   * This method get a list of objects into db from a named query, the exception
   * is sent to logs and rethrown. If a
   * paramters is present, is required all parameter to execute the query.<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.<br>
   */
  public final <M> SearchResult<M> query(String namedQuery, int pageIndex, int size, int listCount, Object[]... params) throws BusinessException {
    Query tquery = buildTypeQuery(namedQuery, params);
    int listc = queryCount(tquery, false, listCount, params);
    if (pageIndex >= 0 && size > 0) {
      tquery.setFirstResult(pageIndex * size);
      tquery.setMaxResults(size);
    }
    List data = null;
    try {
      data = tquery.getResultList();
    } catch (Throwable e) {
      logger.error("Exception:", e);
      throw new BusinessException(e);
    }
    return new SearchResult(data, listc);
  }

  /**
   * This method get a list of objects into db from the typed query. If a
   * paramters is present, is required all parameter to execute the query.
   */
  public final <M> SearchResult<M> query(TypedQuery<M> namedQuery, Object[]... params) throws BusinessException {
    List<M> lst = null;
    if (params != null && params.length > 0) {
      for (Object[] fp : params) {
        // Each element is a [name, value] pair. Element 0 must be a String, and anything past
        // element 1 is ignored.
        namedQuery.setParameter((String) fp[0], fp[1]);
      }
    }
    try {
      lst = namedQuery.getResultList();
    } catch (Throwable e) {
      throw new BusinessException(e);
    }
    int size = CollectionUtils.isEmpty(lst) ? 0 : lst.size();
    // The total is re-queried only when rows came back and the limit is at least the row count.
    // JPA reports an unset limit as Integer.MAX_VALUE, so an unpaged query with rows always runs
    // the count. An empty result gives 0 without counting.
    if (size > 0 && namedQuery.getMaxResults() >= size) {
      size = queryCount(namedQuery, false, 0, params);
    }
    return new SearchResult<M>(lst, size);
  }

  /**
   * This method will accept the page of result and the number
   * of datas per page to return from the object criteria, the
   * page start from 0, make an offset to get only the <br>
   * object defined, get them based in JPAQUERY, to get count
   * object, you need pass another length param to calculate it
   * pages.<br>
   * <p>
   * 标准化查询JPA ,允许使用本地POJO构建查询<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.
   *
   * @param simpleName
   *          object to query
   * @param pageIndex
   *          The page to get/zero to whole.
   * @param datasize
   *          The size page.
   * @param listCount
   *          The known size.
   * @return The final object list/null
   */
  public final <M, R> SearchResult<M> query(EasyCriteria<M, R> simpleName, int pageIndex, int datasize, int listCount) throws BusinessException {
    return query(simpleName, true, pageIndex, datasize, listCount);
  }

  /**
   * This method will accept the page of result and the number
   * of datas per page to return from the object criteria, the
   * page start from 0, make an offset to get only the <br>
   * object defined, get them based in JPAQUERY, to get count
   * object, you need pass another length param to calculate it
   * pages.<br>
   * <p>
   * 标准化查询JPA ,可以指定 是否使用native query<br>
   * <p>
   * if pageIndex less than 0, all results will return<br>
   * if size less than or equal to 0, all results will return<br>
   * if listCount less than or equal to 0, the method will call another query to count return
   * size.
   *
   * @param simpleName
   * @param isNative
   * @param pageIndex
   * @param datasize
   * @param listCount
   * @return The final object list/null
   */
  public final <M, R> SearchResult<M> query(EasyCriteria<M, R> simpleName, boolean isNative, int pageIndex, int datasize, int listCount)
      throws BusinessException {
    TypedQuery<M> query = getEntityManager().createQuery(simpleName.QUERY(isNative));
    // A positive listCount is trusted. Otherwise the criteria's count query runs, and if it fails
    // the error is only logged and the total stays 0.
    if (listCount <= 0) {
      listCount = 0;
      try {
        listCount = countGroup(((Query) getEntityManager().createQuery(simpleName.COUNT(isNative))).getResultList(), simpleName.isGroupEnabled());
      } catch (Exception e) {
        logger.error("Exception:", e);
      }
    }
    if (pageIndex >= 0 && datasize > 0) {
      query.setFirstResult(pageIndex * datasize);
      query.setMaxResults(datasize);
    }
    // Unlike most query methods here, exceptions from getResultList are not wrapped in
    // BusinessException.
    return new SearchResult<M>(query.getResultList(), listCount);
  }

  /**
   * This method will get all objects define and return them or return a zero list,
   * based in JPAQUERY 没有任务分页查询，一次性返回
   *
   * @param simpleName
   *          The name of the object to query.
   * @return The final object list/null
   */
  public final <M, R> List<M> query(EasyCriteria<M, R> simpleName) throws BusinessException {
    return query(simpleName, true);
  }

  /**
   * This method will get all objects define and return them or return a zero list
   * based in JPAQUERY 这里指定了是否使用native query
   *
   * @param simpleName
   * @param isNative
   * @return The final object list/null
   */
  public final <M, R> List<M> query(EasyCriteria<M, R> simpleName, boolean isNative) throws BusinessException {
    return getEntityManager().createQuery(simpleName.QUERY(isNative)).getResultList();
  }

  /**
   * COUNT(c)
   *
   * @param clazz
   *          The Class<?>
   * @return Count the record of table
   */
  public final int count(Class<T> clazz) throws BusinessException {
    // The fully qualified class name serves as the entity name in JPQL, e.g. "SELECT COUNT(c) FROM
    // a.b.Foo c".
    String query = "SELECT COUNT(c) FROM " + clazz.getCanonicalName() + " c";
    javax.persistence.Query nativeQuery = getEntityManager().createQuery(query);
    int listCount = 0;
    if (nativeQuery != null) {
      listCount = countGroup(nativeQuery.getResultList(), false);
    }

    return listCount;
  }

  /**
   * 自定义标准化查询，使用本地POJO构建，指定了使用native query
   *
   * @param simpleName
   *          The criteria
   * @return Count the record of table
   */
  public final <M, R> int count(EasyCriteria<M, R> simpleName) throws BusinessException {
    return count(simpleName, true);
  }

  /**
   * 自定义标准化查询，使用本地POJO构建，可以指定是否使用native query
   *
   * @param simpleName
   * @param isNative
   * @return the count, -1 on failure
   */
  public final <M, R> int count(EasyCriteria<M, R> simpleName, boolean isNative) throws BusinessException {
    try {
      return countGroup(((Query) getEntityManager().createQuery(simpleName.COUNT(isNative))).getResultList(), simpleName.isGroupEnabled());
    } catch (Throwable e) {
      logger.error("Exception:", e);
      // Any failure is logged and reported as -1 instead of an exception, so callers must check
      // for a negative value.
      return -1;
    }

  }

  /**
   * This method get a list of objects into db, as a valid object, but if a par <br>
   * ameters is present, is required all parameter to execute the query.<br>
   *
   * @param query
   *          A named query or native query<br>
   * @param parameters
   *          An object arrays.
   * @return The List of the object recovered of db, not can return a NULL object.
   */
  public final SearchResult<?> query(javax.persistence.Query query, Object[]... parameters) throws BusinessException {
    List list = null;
    if (parameters != null && parameters.length > 0) {
      for (Object[] fp : parameters) {
        query.setParameter((String) fp[0], fp[1]);
      }
    }
    try {
      list = query.getResultList();
    } catch (Throwable e) {
      throw new BusinessException(e);
    }
    int size = CollectionUtils.isEmpty(list) ? 0 : list.size();
    // Same rule as the typed variant: no rows gives 0, otherwise a count query supplies the total
    // whenever the limit is not below the row count.
    if (size > 0 && query.getMaxResults() >= size) {
      size = queryCount(query, false, 0, parameters);
    }
    return new SearchResult(list, size);
  }

  /**
   * This method get a list of objects into db, the return object was define by
   * Class<?>. If a
   * paramters is present, is required all parameter to execute the query.
   */
  public final <M> List<M> query(String namedQuery, Class<M> clazz, Object[]... parameters) throws BusinessException {
    List<M> lst = null;
    TypedQuery<M> query = buildTypeQuery(namedQuery, clazz, parameters);
    try {
      lst = query.getResultList();
    } catch (Throwable e) {
      throw new BusinessException(e);
    }

    return lst;
  }

  /**
   * This method get a list of objects into db, as a valid object, but if a par
   * <br>
   * ameters is present, is required all parameter to execute the query.<br>
   *
   * @param namedQuery
   *          A named query<br>
   * @param params
   *          An object arrays.
   * @return The List of the object recovered of db.
   */
  public final <M> List<M> query(String namedQuery, Object[]... params) throws BusinessException {
    List<M> lst = null;
    javax.persistence.Query query = buildTypeQuery(namedQuery, params);
    try {
      lst = query.getResultList();
    } catch (Throwable e) {
      throw new BusinessException(e);
    }

    return lst;
  }

  /**
   * This method will save a T in a transaction, unless an object is already found
   * by the unique named query with the params; in that case the found object is
   * returned.<br>
   *
   * @param entity
   * @param clazz
   * @param params
   * @return the found or the saved object
   */
  public T save(T entity, Class<T> clazz, Object[]... params) throws BusinessException {
    boolean isTran = false;
    try {
      // jta.begin() tells whether this call opened the transaction. Only then does this method
      // commit or roll back, leaving an outer transaction for its owner to end.
      isTran = jta.begin();
      // A row found by the unique named query with params wins: it is returned, and entity is not
      // persisted.
      T res = load(clazz, params);
      if (res != null) {
        if (isTran) {
          jta.commit();
        }
        return res;
      }
      getEntityManager().persist(entity);

      if (isTran) {
        jta.commit();
      }

      return entity;
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will save a T; if load is set, the check and save run without
   * opening a transaction.<br>
   *
   * @param entity
   *          The object to save.
   */
  public T save(T entity, boolean load, Class<T> clazz, Object[]... params) throws BusinessException {

    // load false takes the transactional path. load true does the same lookup and persist inside
    // whatever transaction the caller already holds.
    if (!load) {
      return save(entity, clazz, params);
    }
    T ret = load(clazz, params);
    if (ret != null) {
      return ret;
    }
    getEntityManager().persist(entity);
    return entity;
  }

  /**
   * This method will save a T, the Object is transactional save.<br>
   *
   * @param entity
   *          The object to save.
   */
  public T save(T entity) throws BusinessException {
    boolean isTran = false;
    try {
      isTran = jta.begin();
      getEntityManager().persist(entity);
      if (isTran) {
        jta.commit();
      }
      return entity;
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will save a T, the Object id is transactional or no based in
   * transactional
   * args.<br>
   *
   * @param entity
   *          The object to save.
   */
  public T save(T entity, boolean trans) throws BusinessException {
    // trans true means the caller already holds a transaction, so persist runs without begin or
    // commit; false opens one through save(entity).
    if (trans) {
      getEntityManager().persist(entity);
      return entity;
    }
    return save(entity);
  }

  /**
   * This method will save the entity to db, this save are wrap to
   * transactional context
   *
   * @param entities
   * @throws BusinessException
   */
  public void bulkInsert(List<T> entities) throws BusinessException {
    // A null or empty list returns before any transaction is opened.
    if (CollectionUtils.isEmpty(entities)) {
      return;
    }
    boolean isTran = false;
    try {
      isTran = jta.begin();
      for (T entity : entities) {
        getEntityManager().persist(entity);
      }
      if (isTran) {
        jta.commit();
      }
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method notifies the persistence provider to synchronize the persistence
   * context to the underlying database.
   */
  public void flush() {
    getEntityManager().flush();
  }

  /**
   * 更新多个实体对象
   *
   * @param entities
   * @throws BusinessException
   */
  public void bulkUpdate(List<T> entities) throws BusinessException {
    // No empty check here: a null list fails inside the try, so it rolls back and surfaces as
    // BusinessException.
    boolean isTran = false;
    try {
      isTran = jta.begin();
      for (T entity : entities) {
        getEntityManager().merge(entity);
      }
      if (isTran) {
        jta.commit();
      }
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will update the objects store in Db, in transactional mode.<br>
   *
   * @param entity
   *          The object to update.
   */
  public T update(T entity) throws BusinessException {
    boolean isTran = false;
    try {
      isTran = jta.begin();

      // merge returns the managed copy, which is what the caller gets; the argument itself is not
      // made managed.
      T rs = getEntityManager().merge(entity);

      if (isTran) {
        jta.commit();
      }
      return rs;
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will update the objects store in Db, all update object are
   * transactional or no based in args.<br>
   *
   * @param entity
   *          The object to update.
   */
  public T update(T entity, boolean trans) throws BusinessException {

    // trans true merges inside the caller's transaction; false opens one through update(entity).
    if (trans) {
      return getEntityManager().merge(entity);
    }
    return update(entity);
  }

  /**
   * This method will find the object by its Class<T> and id and delete it in
   * a transaction.<br>
   *
   * @param clazz
   *          The Class of class.
   * @param id
   *          The ID
   * @return The object, reference, can be null.
   */
  public T delete(Class<T> clazz, Long id) throws BusinessException {
    T res = null;
    boolean isTran = false;
    try {
      isTran = jta.begin();
      // find gives null when no row has the id; the method then commits and returns null.
      res = getEntityManager().find(clazz, id);
      if (res != null) {
        getEntityManager().remove(res);
      }
      if (isTran) {
        jta.commit();
      }
      return res;
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will find the object by its Class<T> and id and delete it,
   * transactional or no based in args.<br>
   *
   * @param clazz
   *          The Class of class.
   * @param id
   *          The ID
   * @return The object, reference, can be null.
   */
  public T delete(Class<T> clazz, boolean trans, Long id) throws BusinessException {
    // trans true finds and removes inside the caller's transaction; false opens one through
    // delete(clazz, id).
    if (trans) {
      T res = getEntityManager().find(clazz, id);
      if (res != null) {
        getEntityManager().remove(res);
      }
      return res;
    }
    return delete(clazz, id);
  }

  /**
   * This method will delete the entity in the remove method.<br>
   *
   * @param entity
   *          The object to remove.
   */
  public void delete(T entity) throws BusinessException {
    boolean isTran = false;
    try {
      isTran = jta.begin();
      getEntityManager().remove(entity);
      if (isTran) {
        jta.commit();
      }
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }

  }

  /**
   * This method will delete the entity in the remove method, the transaction are
   * context based in param.<br>
   *
   * @param entity
   *          The object to remove.
   */
  public void delete(T entity, boolean isTran) throws BusinessException {
    // Here isTran true means the caller already holds a transaction; false opens one through
    // delete(entity).
    if (isTran) {
      getEntityManager().remove(entity);
    } else {
      delete(entity);
    }
  }

  /**
   * This method will delete the objects matched by the named query, The array of
   * object are an array of parameters, to
   * wrap the all named parameters used in JPAQL.
   *
   * @param queryName
   *          Name of the sql query
   * @param objectType
   *          The Class<?> to delete into this queryName
   * @param parameter
   *          The array into args in the @queryName hold an
   *          Object[][]<size-of-objects,size-of-param.
   * @return The size
   */
  public int delete(final String queryName, final Class<?> objectType, Object[]... parameter) throws BusinessException {
    return executeUpdate(queryName, objectType, false, parameter);
  }

  /**
   * This method will delete the objects matched by the named query, The array of
   * object are an array of parameters, to
   * wrap the all named parameters used in JPAQL.
   *
   * @param queryName
   *          Name of the sql query
   * @param objectType
   *          The Class<?> to delete into this queryName
   * @param isTran
   *          If the statement is already in transactional mode
   * @param parameter
   *          The array into args in the @queryName hold an
   *          Object[][]<size-of-objects,size-of-param.
   * @return The size
   */
  public int delete(final String queryName, final Class<?> objectType, final boolean isTran, Object[]... parameter) throws BusinessException {
    return executeUpdate(queryName, objectType, isTran, parameter);
  }

  /**
   * This method will execute the javax.persistence.Query,
   * in transaction mode,the name parameters are set. <br>
   *
   * @param query
   * @param parameter
   * @return
   */
  public int executeUpdate(final javax.persistence.Query query, Object[]... parameter) throws BusinessException {
    return executeUpdate(query, false, parameter);
  }

  /**
   * This method will execute the set query, the name parameters are set
   *
   * @param namedQuery
   * @param objectType
   * @param parameter
   * @return
   */
  public int executeUpdate(final String namedQuery, final Class<?> objectType, Object[]... parameter) throws BusinessException {
    return executeUpdate(namedQuery, objectType, false, parameter);
  }

  /**
   * This method will execute the javax.persistence.Query, opening a transaction
   * unless isTransaction is set, the name parameters are set
   * <br>
   *
   * @param query
   * @param isTransaction
   * @param parameter
   * @return
   */
  public int executeUpdate(final javax.persistence.Query query, final boolean isTransaction, Object[]... parameter) throws BusinessException {
    boolean isTran = false;
    try {
      // isTransaction true means the caller already holds a transaction, so begin is skipped and
      // nothing is committed or rolled back here.
      if (!isTransaction) {
        isTran = jta.begin();
      }
      /*
       * Make param
       */
      if (parameter != null && parameter.length > 0) {
        for (Object[] param : parameter) {
          query.setParameter((String) param[0], param[1]);
        }
      }
      // Returns the number of rows the statement changed.
      int execu = query.executeUpdate();
      if (isTran) {
        jta.commit();
      }
      return execu;
    } catch (Throwable e) {
      if (isTran) {
        jta.rollback();
      }
      throw new BusinessException(e);
    }
  }

  /**
   * This method will execute the set query, the name parameters are set<br>
   *
   * @param namedQuery
   * @param objectType
   * @param isTransact
   * @param parameter
   * @return
   */
  public int executeUpdate(final String namedQuery, final Class<?> objectType, final boolean isTransact, Object[]... parameter) throws BusinessException {
    javax.persistence.Query query = createQuery(namedQuery, objectType);
    return executeUpdate(query, isTransact, parameter);
  }

  public int executeUpdate(final String namedQuery, Object[]... parameter) throws BusinessException {
    return executeUpdate(namedQuery, false, parameter);
  }

  public int executeUpdate(final String namedQuery, boolean isTransact, Object[]... parameter) throws BusinessException {
    javax.persistence.Query query = createQuery(namedQuery);
    return executeUpdate(query, isTransact, parameter);
  }

  /**
   * 根据Criteria API 创建查询 <br>
   *
   * @param sQuery
   * @return
   */
  protected <M> TypedQuery<M> createQuery(CriteriaQuery<M> sQuery) throws BusinessException {
    try {
      return getEntityManager().createQuery(sQuery);
    } catch (Throwable e) {
      throw new BusinessException(e);
    }
  }

  /**
   * Create query from name and theirs anotation classes
   *
   * @param namedQuery
   * @param clazz
   * @return
   */
  protected <M> TypedQuery<M> createQuery(String namedQuery, Class<M> clazz) throws BusinessException {
    // A missing or invalid named query is rethrown with its name in the message.
    try {
      return getEntityManager().createNamedQuery(namedQuery, clazz);
    } catch (Throwable e) {
      throw new BusinessException("Invalidate the query :" + namedQuery, e);
    }
  }

  /**
   * Create query from name
   *
   * @param namedQuery
   * @return
   */
  protected javax.persistence.Query createQuery(String namedQuery) throws BusinessException {
    try {
      return getEntityManager().createNamedQuery(namedQuery);
    } catch (Throwable e) {
      throw new BusinessException("Invalidate the query :" + namedQuery, e);
    }
  }

  /**
   * 构建查询 <br>
   * Creates an EasyCriteria for the given result and root classes.
   *
   * @param resuleClass
   *          The class objectType aim
   * @param clazz
   *          The class of objectType
   * @return
   */
  protected <S, R> EasyCriteria<S, R> createQuery(Class<S> resuleClass, Class<R> clazz) throws BusinessException {
    try {
      return new EasyCriteria<S, R>(getEntityManager(), resuleClass, clazz);
    } catch (Throwable e) {
      throw new BusinessException("Invalidate the QueryCriteria");
    }
  }

  /**
   * 查询符合条件的总数 <br>
   *
   * @param tquery
   *          The TypedQuery
   * @return The CountQueryBuilder
   */
  protected <M> CountQueryBuilder queryCount(TypedQuery<M> tquery) throws BusinessException {
    // Paging is saved, cleared while the query text is read, and then put back, so the caller's
    // query keeps its page window after a count query is derived from it. A max of 0 or an offset
    // of 0 is left as it is.
    int page = tquery.getMaxResults();
    int offset = tquery.getFirstResult();
    if (page > 0) {
      tquery.setMaxResults(0);
    }
    if (offset > 0) {
      tquery.setFirstResult(0);
    }
    // Reading the query text needs Hibernate as the persistence provider.
    String hibQuery = tquery.unwrap(org.hibernate.Query.class).getQueryString();
    tquery.setMaxResults(page);
    tquery.setFirstResult(offset);
    if (StringUtils.hasLength(hibQuery)) {
      // The search runs on a lowercased copy, so "FROM" and "Group By" are found too.
      // Everything before the first "from" is replaced by "select count(*) ". For example, "select
      // u from user u where u.age > 5" becomes "select count(*) from user u where u.age > 5". With
      // no "from", the text is used as it stands.
      String lowerQuery = hibQuery.toLowerCase();
      boolean groupBy = lowerQuery.indexOf("group by") >= 0 ? true : false;
      int index = lowerQuery.indexOf("from");
      if (index >= 0) {
        hibQuery = "select count(*) " + hibQuery.substring(index);
      }
      // Null when the query text is empty.
      return queryCount(hibQuery, groupBy, false);
    }
    return null;
  }

  protected CountQueryBuilder queryCount(Query tquery, boolean isNative) throws BusinessException {
    // Reading the query string needs Hibernate as the persistence provider; unwrap fails for any
    // other provider.
    String hibQuery = tquery.unwrap(org.hibernate.Query.class).getQueryString();
    // Only the search for "from" and "group by" ignores case; the kept tail keeps its original
    // case. For example, "SELECT e FROM Emp e GROUP BY e.dept" gives "select count(*) FROM Emp e
    // GROUP BY e.dept" with grouping set. Without a "from", the text passes on unchanged and
    // grouping stays false.
    int index = hibQuery.toLowerCase().indexOf("from");
    boolean groupby = false;
    if (index >= 0) {
      groupby = hibQuery.toLowerCase().indexOf("group by") >= 0 ? true : false;
      hibQuery = "select count(*) " + hibQuery.substring(index);
    }
    return queryCount(hibQuery, groupby, isNative);
  }

  /**
   * Builds the counting query for the query string; if creating it in the
   * requested form fails, the other form (JPQL or native) is used.<br>
   *
   * @param nativeFormQuery
   *          The nativeFormQuery
   * @param group
   *          If the query has a group by
   * @param isNative
   *          The isNative
   * @return The CountQueryBuilder
   */
  protected CountQueryBuilder queryCount(String nativeFormQuery, boolean group, boolean isNative) throws BusinessException {
    try {
      // The count query is first built in the requested form. If that throws, the other form (JPQL
      // or native SQL) is tried, and a failure there propagates to the caller.
      return isNative ? new CountQueryBuilder(getEntityManager().createNativeQuery(nativeFormQuery), group)
          : new CountQueryBuilder(getEntityManager().createQuery(nativeFormQuery), group);
    } catch (Throwable e) {
      return isNative ? new CountQueryBuilder(getEntityManager().createQuery(nativeFormQuery), group)
          : new CountQueryBuilder(getEntityManager().createNativeQuery(nativeFormQuery), group);
    }

  }

  /**
   * 查询SQL query 计数 ，只返回数字
   *
   * @param nquery
   * @param isNative
   * @param lstParams
   * @param knowCount
   * @return
   */
  private int queryCount(javax.persistence.Query nquery, boolean isNative, List<Object> lstParams, int knowCount) {
    // A positive known count is returned as is, and no count query runs. Otherwise a new count
    // query is built from nquery's text, so paging set on nquery never limits the total.
    if (knowCount <= 0) {
      CountQueryBuilder countBuilder = queryCount(nquery, isNative);
      if (countBuilder != null && countBuilder.getQuery() != null) {
        /*
         * 添加参数
         */
        if (!CollectionUtils.isEmpty(lstParams)) {
          // Positional parameters are 1-based: element 0 of lstParams binds ?1, element 1 binds
          // ?2, and so on, in the same order the main query uses.
          for (int i = 0; i < lstParams.size(); i++) {
            countBuilder.getQuery().setParameter(i + 1, lstParams.get(i));
          }
        }
        return countGroup(countBuilder.getQuery().getResultList(), countBuilder.isGroupBy());
      }
    }

    // Also reached when no count query could be built; the non-positive known count is then the
    // result.
    return knowCount;
  }

  /**
   * 查询JPA计数，使用命名参数
   *
   * @param nquery
   * @param isNative
   * @param knowCount
   * @param params
   * @return
   */
  private int queryCount(javax.persistence.Query nquery, boolean isNative, int knowCount, Object[]... params) {
    if (knowCount <= 0) {
      CountQueryBuilder countBuilder = queryCount(nquery, isNative);
      if (countBuilder != null && countBuilder.getQuery() != null) {
        /*
         * 添加参数
         */
        if (params != null && params.length > 0) {
          // Named pairs are bound only when the count query declares parameters, each by the name
          // the count query reports for it.
          if (!CollectionUtils.isEmpty(countBuilder.getQuery().getParameters())) {
            for (Object[] p : params) {
              Parameter<?> pa = countBuilder.getQuery().getParameter((String) p[0]);
              if (pa != null) {
                countBuilder.getQuery().setParameter(pa.getName(), p[1]);
              }
            }
          }
        }
        return countGroup(countBuilder.getQuery().getResultList(), countBuilder.isGroupBy());
      }
    }

    return knowCount;
  }

  /**
   * 构建查询
   *
   * @param namedQuery
   * @param clazz
   * @param params
   * @return
   */
  @SuppressWarnings("unchecked")
  protected <M> TypedQuery<M> buildTypeQuery(String namedQuery, Class<M> clazz, Object[]... params) {
    TypedQuery<M> query = null;
    if (StringUtils.hasLength(namedQuery)) {
      query = createQuery(namedQuery, clazz);
    } else {
      // With no named query, JPQL is generated from the parameter names, which must be entity
      // attribute names, joined by AND. Pairs ("code","A") and ("status",1) give "FROM a.b.Foo
      // WHERE code = :code AND status = :status". No name and no params throws.
      if (params == null || params.length <= 0) {
        throw new BusinessException("No query to this method!");
      }
      // generate the un named query
      String queryS = "";
      String prex = "";
      for (Object[] fp : params) {
        queryS += prex + (String) fp[0] + " = :" + (String) fp[0];
        prex = " AND ";
      }
      String qu = "FROM " + clazz.getCanonicalName() + " WHERE " + queryS;
      try {
        query = getEntityManager().createQuery(qu, clazz);
      } catch (Throwable e) {
        throw new BusinessException("Invalidate the query :" + qu, e);
      }
    }
    // The same pairs are bound in both cases, so a named query must declare every name passed.
    if (params != null && params.length > 0) {
      for (Object[] fp : params) {
        query.setParameter((String) fp[0], fp[1]);
      }
    }
    return query;
  }

  protected javax.persistence.Query buildTypeQuery(String namedQuery, Object[]... params) {
    // namedQuery must name a declared query; otherwise createQuery throws BusinessException
    // carrying that name.
    javax.persistence.Query query = createQuery(namedQuery);
    if (params != null && params.length > 0) {
      for (Object[] fp : params) {
        query.setParameter((String) fp[0], fp[1]);
      }
    }
    return query;
  }

  /**
   * Gets the config paths.
   *
   * @param path
   *          the path
   * @return the config paths
   */
  @SuppressWarnings("unchecked")
  protected List<String> configPaths(String path) {
    // The config value is cast unchecked; a value of another type fails only where the list
    // elements are used.
    return (List<String>) BeanStartupManager.INSTANCE.config().get(path);
  }

  /**
   * Returns the count from a count query result: the single value when not
   * grouped, otherwise the number of rows.
   *
   * @param list
   *          The list size
   * @param group
   *          If is group
   * @return the number of rows.
   */
  private int countGroup(List<Object> list, boolean group) {
    int count = 0;
    // A null or empty count result gives 0.
    if (!CollectionUtils.isEmpty(list)) {
      // Ungrouped with at most one row, that row holds the COUNT value itself, converted by
      // XParamUtils.getInteger. When grouped, each row is one group, so the row count is the
      // total. For example, three groups returning counts 5, 2 and 7 give 3.
      if (!group && list.size() <= 1) {
        count = XParamUtils.getInteger(list.get(0));
      } else {
        count = list.size();
      }
    }
    return count;
  }

  /**
   * Convert the Object[] to real Object
   *
   * @param clazz
   * @param mp
   * @return
   */
  private <M> M objectConvert(Class<M> clazz, Object[] mp) {
    // Row values become constructor arguments through Shiro's ClassUtils.newInstance, so clazz
    // needs a constructor matching their types in column order.
    return (M) ClassUtils.newInstance((Class) clazz, mp);
  }

  /**
   * Count query builder.
   */
  class CountQueryBuilder {

    /** The query. */
    private final Query query;

    /** The group by. */
    private final boolean groupBy;

    /**
     * Instantiates a new count query builder.
     *
     * @param query
     *          the query
     * @param groupBy
     *          the group by
     */
    public CountQueryBuilder(Query query, boolean groupBy) {
      // Holds a count query and whether its source had GROUP BY, which tells countGroup to count
      // rows instead of reading one value.
      this.query = query;
      this.groupBy = groupBy;
    }

    /**
     * Gets the query.
     *
     * @return the query
     */
    public Query getQuery() {
      return query;
    }

    /**
     * Checks if is group by.
     *
     * @return true, if is group by
     */
    public boolean isGroupBy() {
      return groupBy;
    }

  }

}
