package com.inet.xportal.ejb.base;

import com.inet.xportal.ejb.SeachCriteria;
import com.inet.xportal.ejb.exception.EjbException;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.persistence.Query;

import org.hibernate.Criteria;

/**
 * Default abstract class of core facades.
 *
 */
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public abstract class BasePortalBusinessBean<T> extends BaseSessionBean<Long, T> {

    /**
     * Check if a new item is already exist in database.
     * <p>
     *
     * @param entities
     *            the entities
     * @return the first entity, or null if there is none
     * @throws EjbException
     *             If something went wrong.
     */
    protected T isNew(final List<T> entities) throws EjbException {
        // A non-null result means a matching entity already exists; it is the first element of the
        // query result.
        if ((entities == null) || entities.isEmpty()) {
            return null;
        }
        return entities.get(0);
    }

    /**
     * To check whether some entities which are not himself, are already exists.
     *
     * @param id
     *            The id of the entity itself.
     * @param entities
     *            The query result.
     * @return Entity.
     * @throws EjbException
     *             EJB exception.
     */
    protected T isExisted(final Long id, final List<T> entities) throws EjbException {
        if ((entities == null) || entities.isEmpty()) {
            return null;
        }

        // self contained
        if ((entities.size() == 1) && self(entities.get(0), id)) {
            return null;
        }

        return entities.get(0);
    }

    /**
     * To check whether query entity is himself.
     *
     * @param entity
     *            Query result.
     * @param id
     *            Query parameter.
     * @return true if the entity is the one with the given id
     */
    protected boolean self(T entity, final Long id) {
        // The default never matches, so isExisted treats every non-empty result as a conflict
        // unless a subclass overrides this.
        return false;
    }

    /**
     * Inserts the given object and returns it.
     * <p>
     *
     * @param entity
     *            The object to insert into database
     * @return The saved object
     * @throws EjbException
     *             If something went wrong.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T save(T entity) throws EjbException {
        // REQUIRED here overrides the class-level SUPPORTS, so save always runs in a transaction.
        try {
            return super.insert(entity);
        } catch (EjbException ex) {
            // Marks the container transaction rollback-only so nothing from this call commits,
            // then rethrows for the caller.
            this.getSessionContext().setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Updates the given object and returns it.
     * <p>
     *
     * @param entity
     *            The object to update in database
     * @return The saved object
     * @throws EjbException
     *             If something went wrong.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public T update(T entity) throws EjbException {
        try {
            return super.update(entity);
        } catch (EjbException ex) {
            // Same rollback rule as save.
            this.getSessionContext().setRollbackOnly();
            throw ex;
        }
    }

    /**
     * Removes the object with the given <code>id</code>.
     * <p>
     *
     * @param id
     *            The id of the object
     * @throws EjbException
     *             If something went wrong.
     */
    public abstract void delete(long id) throws EjbException;

    /**
     * Load an object from database.
     * <p>
     *
     * @param id
     *            The id of the object
     * @return The object
     * @throws EjbException
     *             If something went wrong.
     */
    public abstract T load(long id) throws EjbException;

    /**
     * Queries for objects by properties or examples of the object to query for.
     * <p>
     *
     * @param entity
     *            the example entity
     * @return the matching objects
     * @throws EjbException
     */
    @Override
    public List<T> query(T entity) throws EjbException {
        // Works only when a subclass overrides buildQuery; otherwise throws EjbException.
        return buildQuery(entity).list();
    }

    /**
     * Query objects by given criterias.
     *
     * @param queryName
     *            the named query
     * @param criterias
     *            the named parameters
     * @return the matching objects
     * @throws EjbException
     */
    public List<T> query(String queryName, SeachCriteria<?>... criterias) throws EjbException {
        // -1 for both bounds means no paging; see the checks in the paged overload.
        return query(queryName, -1, -1, criterias);
    }

    /**
     * Query objects by given positional parameters.
     *
     * @param queryName
     *            the named query
     * @param params
     *            the positional parameters
     * @return the matching objects
     * @throws EjbException
     */
    public List<T> query(String queryName, Object... params) throws EjbException {
        return query(queryName, -1, -1, params);
    }

    /**
     * Queries for objects by properties or examples of the object to query for under pagination.
     *
     * @param entity
     * @param firstResult
     * @param maxResults
     * @return the matching objects
     * @throws EjbException
     */
    @Override
    public List<T> query(T entity, int firstResult, int maxResults) throws EjbException {
        Criteria criteria = buildQuery(entity);
        // Values go to the Criteria unchecked, unlike the named-query overloads, which skip
        // negative bounds.
        criteria.setFirstResult(firstResult);
        criteria.setMaxResults(maxResults);
        return criteria.list();
    }

    /**
     * Query objects by given criterias under pagination.
     *
     * @param queryName
     * @param firstResult
     * @param maxResults
     * @param criterias
     * @return the matching objects
     * @throws EjbException
     */
    public List<T> query(String queryName, int firstResult, int maxResults, SeachCriteria<?>... criterias)
            throws EjbException {
        Query query = getEntityManager().createNamedQuery(queryName);
        if ((criterias != null) && (criterias.length > 0)) {
            for (SeachCriteria<?> criteria : criterias) {
                // Criterias bind by name; a null or empty array binds nothing.
                query.setParameter(criteria.getName(), criteria.getValue());
            }
        }
        // A negative firstResult leaves the start unset, which is what the unpaged overloads pass.
        if (firstResult >= 0) {
            query.setFirstResult(firstResult);
        }
        // Zero or less means no limit; firstResult 20 with maxResults 10 yields rows 21 to 30.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    /**
     * Query objects by given positional parameters under pagination.
     *
     * @param queryName
     * @param firstResult
     * @param maxResults
     * @param params
     * @return the matching objects
     * @throws EjbException
     */
    public List<T> query(String queryName, int firstResult, int maxResults, Object... params) throws EjbException {
        Query query = getEntityManager().createNamedQuery(queryName);
        if ((params != null) && (params.length > 0)) {
            for (int index = 0; index < params.length; ++index) {
                // params[i] is bound to position i, so the first param goes to position 0.
                query.setParameter(index, params[index]);
            }
        }
        if (firstResult >= 0) {
            query.setFirstResult(firstResult);
        }
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return query.getResultList();
    }

    /**
     * Default function to build query by entity.
     *
     * @param entity
     * @return the criteria for the entity
     * @throws EjbException
     */
    @Override
    protected Criteria buildQuery(T entity) throws EjbException {
        // Subclasses override this to support query by example; both query(T) overloads depend on
        // it.
        throw new EjbException("This function is not supported.");
    }
}
