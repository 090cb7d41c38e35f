package com.inet.xportal.ejb.base;

import com.inet.xportal.ejb.exception.EjbException;

import java.util.List;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Criteria;

/**
 * Base of the session-bean facades: the container's session context and entity manager, and
 * the insert/update of one entity. K is the type of the entity id.
 */
public abstract class BaseSessionBean<K, T> {

    @Resource
    private SessionContext sessionContext;

    @PersistenceContext
    private EntityManager entityManager;

    protected SessionContext getSessionContext() {
        return sessionContext;
    }

    protected EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Persists the new entity and returns it.
     */
    protected T insert(T entity) throws EjbException {
        try {
            getEntityManager().persist(entity);
            return entity;
        } catch (RuntimeException ex) {
            throw new EjbException(ex);
        }
    }

    /**
     * Merges the entity into the persistence context and returns the managed copy.
     */
    public T update(T entity) throws EjbException {
        try {
            return getEntityManager().merge(entity);
        } catch (RuntimeException ex) {
            throw new EjbException(ex);
        }
    }

    public abstract List<T> query(T entity) throws EjbException;

    public abstract List<T> query(T entity, int firstResult, int maxResults) throws EjbException;

    protected abstract Criteria buildQuery(T entity) throws EjbException;
}
