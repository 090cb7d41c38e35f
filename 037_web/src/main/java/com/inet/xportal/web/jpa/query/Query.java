/*
 * Chainable query contract modeled on JPA's Query. Each setter returns the same query so calls can
 * be chained, results come back as a plain list or as a search result with a total, and dslContext
 * opens jOOQ for raw SQL.
 */
package com.inet.xportal.web.jpa.query;

import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.jpa.SearchResult;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Parameter;
import javax.persistence.TemporalType;

import org.jooq.DSLContext;

public interface Query<T> {

    /**
     * Gives a jOOQ DSLContext for writing SQL directly.
     */
    DSLContext dslContext();

    Query<T> setFirstResult(int firstResult);

    Query<T> setFlushMode(FlushModeType flushMode);

    Query<T> setHint(String hintName, Object value);

    Query<T> setLockMode(LockModeType lockMode);

    Query<T> setMaxResults(int maxResults);

    <P> Query<T> setParameter(Parameter<P> param, P value);

    Query<T> setParameter(String name, Object value);

    Query<T> setParameter(int position, Object value);

    Query<T> setParameter(Parameter<Calendar> param, Calendar value, javax.persistence.TemporalType temporalType);

    Query<T> setParameter(Parameter<Date> param, Date value, javax.persistence.TemporalType temporalType);

    Query<T> setParameter(String name, Calendar value, javax.persistence.TemporalType temporalType);

    Query<T> setParameter(String name, Date value, javax.persistence.TemporalType temporalType);

    Query<T> setParameter(int position, Calendar value, javax.persistence.TemporalType temporalType);

    Query<T> setParameter(int position, Date value, javax.persistence.TemporalType temporalType);

    /**
     * Failures come back as BusinessException.
     */
    List<T> getResultList() throws BusinessException;

    /**
     * Returns the rows with a total row count, which can be larger than the number of rows when
     * paging is set.
     */
    SearchResult<T> getSearchResult() throws BusinessException;
}
