/*
 * Stores department records (the role groups that ACL ids attach to) per firm context and answers
 * the lookups FirmACLBO makes through them. Several queries share one scoping rule. When
 * SubFirmProfileBO.prefixVerify accepts the firm context, that context's records or the current
 * web context's subfirm-flagged records match. When the firm context is the web context, only its
 * own records match; otherwise only the web context's subfirm-flagged ones do. Removal detaches a
 * department from accounts through AccountBO before deleting it, and init builds indexes and seeds
 * named departments for each site.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 角色数据库
 *
 */
@Named("FirmDepartmentBO")
public class FirmDepartmentBO extends MagicContentBO<FirmDepartmentModel>
		implements BeanInitiateInvoke {
	
	private static final Logger logger = LoggerFactory
			.getLogger(FirmDepartmentBO.class);

	@Inject
	protected FirmDepartmentBO(
			@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-role");
	}

	@Override
	public String add(FirmDepartmentModel model) throws WebOSBOException {
		// Names are unique per firm context, so an existing name returns its uuid without writing.
		FirmDepartmentModel deptModel = this.loadByName(
				model.getFirmContext(), model.getPrefix() , model.getName());
		if (deptModel != null) {
			return deptModel.getUuid();
		}
		model.setAppContext(new ArrayList<String>(WebContext.INSTANCE.cache()
				.getMultiapp()));
		return super.add(model);
	}

	@Override
	public void update(String dbId, FirmDepartmentModel model)
			throws WebOSBOException {
		// Unlike FirmACLBO.update, appContext is always overwritten with a copy of the current
		// multiapp set, discarding any list the caller set.
		model.setAppContext(new ArrayList<String>(WebContext.INSTANCE.cache()
				.getMultiapp()));
		super.update(dbId, model);
	}

	public FirmDepartmentModel load( String firmContext, String context, String dbId)
			throws WebOSBOException {
		Query query = (Query) new QueryImpl().field("_id").equal(
				BaseDBStore.getId(dbId));
		SiteProfileUtil.prefixBuilder( query , firmContext);
		SiteProfileUtil.multiappBuilder(query);
		return super.load((QueryImpl) query);
	}

	public void remove(String firmContext, String context, String dbId)
			throws WebOSBOException {
		// An id missing from the firm scope loads null, which the overload below turns into a
		// no-op.
		FirmDepartmentModel blModel = this.load(firmContext, context, dbId);
		this.remove(blModel);
	}

	public void remove(FirmDepartmentModel firmModel) throws WebOSBOException {
		if (firmModel != null) {
			// 如果存在,则删除账户中的部门关系
			AccountBO accountBO = WebContext.INSTANCE.cache().getBean(
					AccountBO.class);
			// Account links are removed before the record itself, so no account keeps the uuid of
			// a deleted department.
			accountBO.removeDepartment(firmModel.getFirmContext(),
					firmModel.getPrefix(), firmModel.getUuid());
			super.remove(firmModel.getUuid());
		}
	}

	public void removeAcl(String firmContext, String context, String aclId)
			throws WebOSBOException {
		QueryImpl qi = new QueryImpl();
		SiteProfileUtil.prefixBuilder( qi , firmContext);
		SiteProfileUtil.multiappBuilder(qi);
		// One update removes aclId from the acls field of every department matched by the firm
		// scope.
		this.update((UpdateImpl) new UpdateImpl().removeAll("acls", aclId), qi);
	}

	public void removeAcl(String firmContext, String context, List<String> aclIds)
			throws WebOSBOException {
		QueryImpl qi = new QueryImpl();
		SiteProfileUtil.prefixBuilder( qi , firmContext);
		SiteProfileUtil.multiappBuilder(qi);
		this.update((UpdateImpl) new UpdateImpl().removeAll("acls", aclIds), qi);
	}

	public FirmDepartmentModel mapAcl(String firmContext, String context, String dbId,
			List<String> dbIds) throws WebOSBOException {
		FirmDepartmentModel blModel = this.load(firmContext, context, dbId);
		if (blModel != null) {
			// acls is replaced wholesale; super.update is called directly, so unlike this.update
			// the stored appContext is left as it was loaded.
			blModel.setAcls(dbIds);
			super.update(dbId, blModel);
		}
		return blModel;
	}

	public FirmDepartmentModel loadByName(String context, String name) throws WebOSBOException {
		// Uses the current web context as the firm context.
		return this.loadByName(WebContext.INSTANCE.cache()
				.getWebContext(), context , name);
	}

	public FirmDepartmentModel loadByName(String firmContext, String context, String name)
			throws WebOSBOException {
		Query query = (Query) new QueryImpl().field("name").equal(name);
		SiteProfileUtil.prefixBuilder( query , firmContext);
		SiteProfileUtil.multiappBuilder(query);
		return super.load((QueryImpl) query);
	}
	
	/**
	 * 检查上下文组下的部门是否完整继承
	 * @param firmContext
	 * @param dbIds
	 * @return
	 */
	public boolean inheritDepartment(  String firmContext , List<String> dbIds ){
		// An empty or null list counts as not inherited and logs a warning.
		if( CollectionUtils.isEmpty(dbIds) ){
			logger.warn("Department of context {} is empty." , firmContext );
			return false ;
		}
		//查询
		List<Object> ids = new ArrayList<Object>() ;
		for (String uuid : dbIds) {
			ids.add( BaseDBStore.getId(uuid) );
		}
		// Counts departments among dbIds that carry subfirm=true inside the firm scope, with no
		// multiapp filter. Example: three ids of which two are subfirm-flagged give a count of 2,
		// which differs from 3, so the result is false. A repeated id also makes the list longer
		// than any possible count, so it gives false too.
		Query query = (Query) new QueryImpl().field("subfirm").equal(true) ;
		query.field("_id").in( ids ) ;
		SiteProfileUtil.prefixBuilder( query , firmContext);
		int size = (int)this.count((QueryImpl) query) ;
		logger.debug("Size of department {} is compared with {}" , dbIds.size() , size );
		return dbIds.size() == size ;
	}
	
	/**
	 * 
	 * <pre>
	 * 查询角色组.
	 * </pre>
	 *
	 * @param firmContext
	 * @param context
	 * @param dbIds
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<FirmDepartmentModel> query( String firmContext , String context, List<String> dbIds )
			throws WebOSBOException {
		Query query = new QueryImpl();
		if( !CollectionUtils.isEmpty(dbIds) ){
			// Scoping case by case: for a context accepted by prefixVerify, its own records or the
			// web context's subfirm-flagged ones; for the web context itself, its own records; for
			// any other context, only the web context's subfirm-flagged records, with no multiapp
			// filter in that last case.
			if( WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).prefixVerify(firmContext)  ){
				query.and(query.or( (Criteria) query.criteria("firmContext").equal(firmContext) , query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true)) ));
				SiteProfileUtil.multiappBuilder(query);
			}else{
				if( WebContext.INSTANCE.cache().getWebContext().equals(firmContext) ){
					query.field("firmContext").equal(firmContext) ;
					SiteProfileUtil.multiappBuilder(query);
				}else{
					query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true));
				}
			}
			List<Object> ids = new ArrayList<Object>() ;
			for (String uuid : dbIds) {
				ids.add(BaseDBStore.getId(uuid));
			}
			// The id filter is added on top of the scope, so only listed ids inside that scope are
			// returned; with no ids, prefixBuilder and multiappBuilder set the scope instead.
			query.field("_id").in(ids);
		}else{
			SiteProfileUtil.prefixBuilder( query , firmContext);
			SiteProfileUtil.multiappBuilder(query);
		}
		return super.query((QueryImpl) query);
	}
	
	/**
	 * 根据上下文查询
	 * @param firmContext
	 * @param context
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<FirmDepartmentModel> query( String firmContext , String context  )
			throws WebOSBOException {
		// Same three-way scoping as the id-based query above, without an id filter.
		Query query = new QueryImpl();
		if( WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).prefixVerify(firmContext)  ){
			query.and(query.or( (Criteria) query.criteria("firmContext").equal(firmContext) , query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true)) ));
			SiteProfileUtil.multiappBuilder(query);
		}else{
			if( WebContext.INSTANCE.cache().getWebContext().equals(firmContext) ){
				query.field("firmContext").equal(firmContext) ;
				SiteProfileUtil.multiappBuilder(query);
			}else{
				query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true));
			}
		}
		return super.query((QueryImpl) query);
	}
	
	/**
	 * 根据角色ID查询角色组
	 * @param aclId
	 * @return
	 */
	public SearchDTO<FirmDepartmentModel> query( String firmContext , String context , String aclId  ) throws WebOSBOException {
		// Filters the acls field against aclId, then applies the shared three-way scoping.
		Query query = (Query) new QueryImpl().field("acls").equal(aclId);
		if( WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).prefixVerify(firmContext)  ){
			query.and(query.or( (Criteria) query.criteria("firmContext").equal(firmContext) , query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true)) ));
			SiteProfileUtil.multiappBuilder(query);
		}else{
			if( WebContext.INSTANCE.cache().getWebContext().equals(firmContext) ){
				query.field("firmContext").equal(firmContext) ;
				SiteProfileUtil.multiappBuilder(query);
			}else{
				query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true));
			}
		}
		return super.query( (QueryImpl)query );
	}
	
	public List<String> acls( String firmContext ,String context, List<String> dbIds )
			throws WebOSBOException {
		Query query = new QueryImpl();
		// Without ids every department in the firm scope contributes, so the result covers all ACL
		// ids used in that scope.
		if( !CollectionUtils.isEmpty( dbIds ) ){
			if( WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).prefixVerify(firmContext)  ){
				query.and(query.or( (Criteria) query.criteria("firmContext").equal(firmContext) , query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true)) ));
				SiteProfileUtil.multiappBuilder(query);
			}else{
				if( WebContext.INSTANCE.cache().getWebContext().equals(firmContext) ){
					query.field("firmContext").equal(firmContext) ;
					SiteProfileUtil.multiappBuilder(query);
				}else{
					query.and((Criteria) query.criteria("firmContext").equal(WebContext.INSTANCE.cache().getWebContext()), (Criteria) query.criteria("subfirm").equal(true));
				}
			}
			List<Object> ids = new ArrayList<Object>() ;
			for (String uuid : dbIds) {
				ids.add(BaseDBStore.getId(uuid));
			}
			query.field("_id").in( ids );
		}else{
			SiteProfileUtil.prefixBuilder( query, firmContext);
			SiteProfileUtil.multiappBuilder(query);
		}
		// Distinct acls values of the matched departments; FirmACLBO.queryRoleByDepartment passes
		// these ids on to FirmACLBO.roles.
		return this.distinct( "acls" , (QueryImpl) query );
	}

	@Override
	protected Class<FirmDepartmentModel> getClassConvetor() {
		return FirmDepartmentModel.class;
	}

	@Override
	public void init() {
		ensureIndex( "firmContext" );
		ensureIndex( "firmContext,appContext" );
		ensureIndex( "firmContext,name,appContext" );
		
		logger.debug("init role data from department-data.json file");
		// Seeding runs only when department-data.json has content, holds at least one item and
		// SiteBO returns at least one site.
		String initData = ResourceUtil.getResourceAsString( "department-data.json") ;
		if( StringUtils.hasLength(initData) ){
			JSONArray ja = ResourceUtil.getJsonAsArray(initData) ;
			if( ja.size() > 0 ){
				logger.debug("load {} items" , ja.size() );
				SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class) ;
				SearchDTO<SiteDataModel> dtoSearch = siteBO.query() ;
				if( dtoSearch != null && dtoSearch.getTotal() > 0 ){
					for (int i = 0; i < ja.size(); i++) {
						FirmDepartmentModel model = JSONUtil.json2Bean( FirmDepartmentModel.class , (JSONObject)ja.get(i) );
						// Items without a name are skipped; each named item is tried against every
						// site.
						if( StringUtils.hasLength(model.getName()) ){
							logger.debug("add this department {}" , model.getName() );
							for (SiteDataModel siteDataModel : dtoSearch.getItems()) {
								// contextBuilder is applied to the site before its firmContext and
								// prefix are read for the name check and the new record.
								SiteProfileUtil.contextBuilder(siteDataModel) ;
								try {
									FirmDepartmentModel dptModel = this.loadByName( siteDataModel.getFirmContext() , siteDataModel.getPrefix() , model.getName() ) ;
									if( dptModel == null ){
										// One model object is reused for every site, so its
										// firmContext, prefix and appContext are overwritten per
										// site before super.add; the name check above does the
										// duplicate check that this.add would do.
										model.setFirmContext(siteDataModel.getFirmContext());
										model.setPrefix(siteDataModel.getPrefix());
										model.setAppContext(new ArrayList<String>(WebContext.INSTANCE.cache()
												.getMultiapp()));
										super.add(model) ;
									}
								} catch (Throwable e) {
									// A failure for one site is only logged at debug level, and
									// the loop goes on to the next site.
									logger.debug("Load from database fail." , e );
								}
							}
						}
					}
				}
			}
		}
	}

}
