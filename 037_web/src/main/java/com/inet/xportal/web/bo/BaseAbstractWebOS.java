/*
 * Gives web-layer callers save, delete, update, load and paged or unpaged query operations over a
 * model type E. Each call is forwarded to the business object returned by getFacade() on the
 * facade that the parent class holds. Each of the six data methods handles errors the same way.
 * The EJB exception type it expects is logged and wrapped in a WebOSBOException with a fixed
 * message. Any other exception goes to the inherited translateException, and its result is thrown.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.ejb.base.BasePortalBusiness;
import com.inet.xportal.ejb.exception.EjbException;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.facade.AbstractEjb3xFacade;

import java.util.List;

import javax.ejb.EJBException;

/**
 * 提供管理后台业务支持
 * 
 * 
 * @param <T>
 * @param <E>
 */
public class BaseAbstractWebOS<T extends AbstractEjb3xFacade<? extends BasePortalBusiness<E>>, E>
        extends AbstractWebOS<T> {
    /**
     * 业务对象工厂类
     * 
     * @param facade
     */
    protected BaseAbstractWebOS( T facade ) {
        // The facade is stored by AbstractWebOS and is read back through getBusinessFacade() in
        // each data method below.
        super( facade );
    }

    /**
     * 获取业务模块
     * 
     * @return
     */
    public T getBusiness() {
        // Public alias for the inherited getBusinessFacade(). It returns the same facade that the
        // data methods use.
        return getBusinessFacade();
    }

    /**
     * 处理model基础保存操作
     * 
     * @param model
     * @return 持久化后的model
     * @throws WebOSBOException
     */
    public E save( E model )
            throws WebOSBOException {
        try {
            // The result is the business object's own return value, not the argument that was
            // passed in.
            return getBusinessFacade().getFacade().save( model );
        }
        catch ( EjbException e ) {
            // This branch catches the project's EjbException, where the other methods catch
            // javax.ejb.EJBException.
            logger.error( "error while save data.", e );
            throw new WebOSBOException( "error while save data.", e );
        }
        catch ( Exception e ) {
            // Unlike the other methods, save also logs the error before translating it.
            logger.error( "error while save data", e );
            throw translateException( e );
        }
    }

    /**
     * 处理model基础删除操作
     * 
     * @param modelId
     * @throws WebOSBOException
     */
    public void delete( long modelId )
            throws WebOSBOException {
        try {
            // Deletion is keyed by the numeric id, not by a model instance.
            getBusinessFacade().getFacade().delete( modelId );
        }
        catch ( EJBException e ) {
            logger.error( "error while delete data.", e );
            throw new WebOSBOException( "error while delete data.", e );
        }
        catch ( Exception e ) {
            // Anything other than an EJBException, including runtime errors from the business
            // layer, is converted by the inherited translateException.
            throw translateException( e );
        }
    }

    /**
     * 处理model基础更新操作
     * 
     * @param model
     * @return 持久化后的model
     * @throws WebOSBOException
     */
    public E update( E model )
            throws WebOSBOException {
        try {
            return getBusinessFacade().getFacade().update( model );
        }
        catch ( EJBException e ) {
            logger.error( "error while update data.", e );
            throw new WebOSBOException( "error while update data.", e );
        }
        catch ( Exception e ) {
            throw translateException( e );
        }
    }

    /**
     * 加载实体
     * 
     * @param modelId
     * @return 加载后的model
     * @throws WebOSBOException
     */
    public E load( long modelId )
            throws WebOSBOException {
        try {
            // The id is passed straight through, so what comes back for an unknown id is decided
            // by the business object.
            return getBusinessFacade().getFacade().load( modelId );
        }
        catch ( EJBException e ) {
            logger.error( "error while load data.", e );
            throw new WebOSBOException( "error while load data.", e );
        }
        catch ( Exception e ) {
            throw translateException( e );
        }
    }

    /**
     * 查询
     * 
     * @param criteria
     * @return
     * @throws WebOSBOException
     */
    public List<E> query( E criteria )
            throws WebOSBOException {
        try {
            // The criteria are an instance of the model type itself, and how its fields are
            // matched is decided by the business object.
            return getBusinessFacade().getFacade().query( criteria );
        }
        catch ( EJBException e ) {
            logger.error( "error while search data.", e );
            throw new WebOSBOException( "error while search data.", e );
        }
        catch ( Exception e ) {
            throw translateException( e );
        }
    }

    /**
     * 查询，带有分页信息
     * 
     * @param criteria
     * @return
     * @throws WebOSBOException
     */
    public List<E> query( E criteria, int start, int pagesize )
            throws WebOSBOException {
        try {
            // start and pagesize are forwarded unchanged with no range check here, so zero or
            // negative values reach the business layer as given.
            return getBusinessFacade().getFacade().query( criteria, start, pagesize );
        }
        catch ( EJBException e ) {
            logger.error( "error while search data.", e );
            throw new WebOSBOException( "error while search data.", e );
        }
        catch ( Exception e ) {
            throw translateException( e );
        }
    }

    /**
     * 缓存实体
     * 
     * @param model
     */
    protected void cache( E model ) {

    }

}
