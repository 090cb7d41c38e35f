/*
 * Declares a generic persistence contract for entities of type T: save, update, delete and load by
 * numeric id, plus queries by example entity or by named query, each able to throw EjbException.
 */
package com.inet.xportal.ejb.base;

import com.inet.xportal.ejb.SeachCriteria;
import com.inet.xportal.ejb.exception.EjbException;

import java.util.List;

public interface BasePortalBusiness<T> {

    T save(T entity) throws EjbException;

    void delete(long id) throws EjbException;

    T update(T entity) throws EjbException;

    T load(long id) throws EjbException;

    List<T> query(T entity) throws EjbException;

    List<T> query(String queryName, SeachCriteria<?>... criterias) throws EjbException;

    List<T> query(String queryName, Object... params) throws EjbException;

    List<T> query(T entity, int firstResult, int maxResults) throws EjbException;

    /**
     * Paged form of the named-criteria query, taking a starting row and a row limit before the
     * criteria.
     */
    List<T> query(String queryName, int firstResult, int maxResults, SeachCriteria<?>... criterias) throws EjbException;

    List<T> query(String queryName, int firstResult, int maxResults, Object... params) throws EjbException;

}
