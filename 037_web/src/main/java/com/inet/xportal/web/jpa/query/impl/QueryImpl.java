/*
 * Wraps a JPA TypedQuery together with a count query derived from its text, so one set of
 * parameter calls drives both and getSearchResult can return a page along with its total. Paging
 * and hints reach only the main query, while parameters, flush mode and lock mode go to both,
 * keeping their where clauses bound alike. The count query is built once in the constructor. When
 * there is no typed query, both queries are null and dslContext is the only usable method, since
 * every other method uses them.
 */
package com.inet.xportal.web.jpa.query.impl;

import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.jpa.SearchResult;
import com.inet.xportal.web.jpa.query.Query;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Parameter;
import javax.persistence.TemporalType;
import javax.persistence.TypedQuery;

import org.apache.shiro.util.CollectionUtils;
import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.jooq.DSLContext;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryImpl<T> implements Query<T> {

    private static final Logger logger = LoggerFactory.getLogger(QueryImpl.class);

    private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Captures the text after "select distinct" up to the first "from"; for example " u " is taken
     * from "select distinct u " and trimmed to "u".
     */
    private static final Pattern DISTINCT = Pattern.compile("^\\s*select\\s+distinct\\b(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Matches across any whitespace, so "order  by" is found as well; everything from the first
     * match onward is dropped.
     */
    private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Untyped because it returns a Long rather than T; null when no typed query is given.
     */
    private final javax.persistence.Query countQuery;
    private final TypedQuery<T> query;
    private final EntityManager entity;

    public QueryImpl(EntityManager entity) {
        this(entity, null);
    }

    public QueryImpl(EntityManager em, String hql, Class<T> clazz) {
        // The HQL is compiled here, so a syntax error fails in the constructor before the count
        // text is derived.
        this(em, em.createQuery(hql, clazz));
    }

    public QueryImpl(EntityManager em, Class<T> clazz, String namedQueryName) {
        this(em, em.createNamedQuery(namedQueryName, clazz));
    }

    public QueryImpl(EntityManager entity, TypedQuery<T> query) {
        this.entity = entity;
        this.query = query;
        if (query != null) {
            // Everything before the first "from" word (case-insensitive; not inside a name such as
            // u.fromDate) becomes a count, and the order by clause is cut off, e.g. "select u from
            // User u where u.age > :a order by u.name" and "from User u where u.age > :a" both give
            // "select count(*) from User u where u.age > :a". A distinct selection is counted
            // distinct: "select distinct u from User u join u.roles r" gives "select count(distinct
            // u) from User u join u.roles r". With no "from" the text is used unchanged.
            String eql = this.query.unwrap(org.hibernate.Query.class).getQueryString();
            Matcher from = FROM.matcher(eql);
            int index = from.find() ? from.start() : -1;
            if (index >= 0) {
                Matcher distinct = DISTINCT.matcher(eql.substring(0, index));
                eql = (distinct.find() ? "select count(distinct " + distinct.group(1).trim() + ") " : "select count(*) ")
                        + eql.substring(index);
                Matcher order = ORDER_BY.matcher(eql);
                if (order.find()) {
                    eql = eql.substring(0, order.start());
                }
            }
            logger.debug("Counter query suppoerted {}", eql);
            // createQuery rejects text it cannot parse, so a count text that does not form a valid
            // query makes the constructor fail.
            countQuery = entity.createQuery(eql);
        } else {
            countQuery = null;
        }
    }

    @Override
    public DSLContext dslContext() {
        // doReturningWork passes the session's JDBC connection to the callback, which only returns
        // it, so jOOQ runs on the same connection as the session.
        Connection conn = entity.unwrap(Session.class).doReturningWork(new ReturningWork<Connection>() {
            @Override
            public Connection execute(Connection cnctn) {
                return cnctn;
            }
        });
        return DSL.using(conn);
    }

    @Override
    public Query<T> setFirstResult(int i) {
        this.query.setFirstResult(i);
        return this;
    }

    @Override
    public Query<T> setFlushMode(FlushModeType fmt) {
        this.query.setFlushMode(fmt);
        this.countQuery.setFlushMode(fmt);
        return this;
    }

    @Override
    public Query<T> setHint(String string, Object o) {
        this.query.setHint(string, o);
        return this;
    }

    @Override
    public Query<T> setLockMode(LockModeType lmt) {
        this.query.setLockMode(lmt);
        this.countQuery.setLockMode(lmt);
        return this;
    }

    @Override
    public Query<T> setMaxResults(int i) {
        this.query.setMaxResults(i);
        return this;
    }

    @Override
    public <P> Query<T> setParameter(Parameter<P> prmtr, P p) {
        // Parameters go to both queries because the count text keeps the same where clause and the
        // same named or positional markers.
        this.query.setParameter(prmtr, p);
        this.countQuery.setParameter(prmtr, p);
        return this;
    }

    @Override
    public Query<T> setParameter(String string, Object o) {
        this.query.setParameter(string, o);
        this.countQuery.setParameter(string, o);
        return this;
    }

    @Override
    public Query<T> setParameter(int i, Object o) {
        this.query.setParameter(i, o);
        this.countQuery.setParameter(i, o);
        return this;
    }

    @Override
    public Query<T> setParameter(Parameter<Calendar> prmtr, Calendar clndr, javax.persistence.TemporalType tt) {
        this.query.setParameter(prmtr, clndr, tt);
        this.countQuery.setParameter(prmtr, clndr, tt);
        return this;
    }

    @Override
    public Query<T> setParameter(Parameter<Date> prmtr, Date date, javax.persistence.TemporalType tt) {
        this.query.setParameter(prmtr, date, tt);
        this.countQuery.setParameter(prmtr, date, tt);
        return this;
    }

    @Override
    public Query<T> setParameter(String string, Calendar clndr, javax.persistence.TemporalType tt) {
        this.query.setParameter(string, clndr, tt);
        this.countQuery.setParameter(string, clndr, tt);
        return this;
    }

    @Override
    public Query<T> setParameter(String string, Date date, javax.persistence.TemporalType tt) {
        this.query.setParameter(string, date, tt);
        this.countQuery.setParameter(string, date, tt);
        return this;
    }

    @Override
    public Query<T> setParameter(int i, Calendar clndr, javax.persistence.TemporalType tt) {
        this.query.setParameter(i, clndr, tt);
        this.countQuery.setParameter(i, clndr, tt);
        return this;
    }

    @Override
    public Query<T> setParameter(int i, Date date, javax.persistence.TemporalType tt) {
        this.query.setParameter(i, date, tt);
        this.countQuery.setParameter(i, date, tt);
        return this;
    }

    @Override
    public List<T> getResultList() throws BusinessException {
        try {
            // Any failure, checked or runtime, is logged and rethrown as BusinessException with
            // the cause attached.
            return query.getResultList();
        } catch (Exception e) {
            logger.debug("getResultList error:", e);
            throw new BusinessException("getResultList raised an exception:", e);
        }
    }

    @Override
    public SearchResult<T> getSearchResult() throws BusinessException {
        List<T> datas = getResultList();
        // Without a count, the total is the number of returned rows, or 0 for a null or empty
        // list.
        int rowCount = CollectionUtils.isEmpty(datas) ? 0 : datas.size();
        // Only a positive max result triggers the count. For example, max 10 from offset 20 with
        // 35 matching rows gives 10 rows and a total of 35.
        if (query.getMaxResults() > 0) {

            try {
                // A failed or null count leaves the total at the page size instead of failing the
                // search.
                Long total = (Long) (countQuery.getSingleResult());
                if (total != null) {
                    rowCount = total.intValue();
                }
            } catch (Exception e) {
                logger.debug("Counter was not executed succesfully!", e);
            }
        }

        return new SearchResult<T>(datas, rowCount);
    }

}
