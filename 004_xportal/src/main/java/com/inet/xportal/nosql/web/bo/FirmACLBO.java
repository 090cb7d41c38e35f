/*
 * Stores ACL (role) records per firm context and ties them to the department records kept by
 * FirmDepartmentBO. Each lookup passes its query through SiteProfileUtil.prefixBuilder with the
 * firm context and then multiappBuilder. mapRole fills a record's maps list, and roles collects
 * the distinct maps values of chosen ACL records. queryRoleByDepartment turns department ids into
 * ACL ids through FirmDepartmentBO.acls, then into those maps values. Deleting an ACL first strips
 * its id from department acls lists.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.AclManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AclDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 
 * ACL存储
 *
 */
@Named("FirmACLBO")
public class FirmACLBO extends MagicContentBO<FirmACLModel> implements
		BeanInitiateInvoke {

	@Inject
	public FirmACLBO(
			@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-acl");
	}

	@Override
	public String add(FirmACLModel aclModel) throws WebOSBOException {
		// A firm context that the cache reports as local is rewritten to the current web context
		// before the name lookup, so the duplicate check and the stored record use the same
		// context.
		if( WebContext.INSTANCE.cache().localContext(aclModel.getFirmContext()) ){
			aclModel.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
		}
		FirmACLModel dbModel = this.loadByName( aclModel.getFirmContext()
				, aclModel.getPrefix() , aclModel.getName() );
		// Names are unique per firm context: adding a name that already exists returns the stored
		// uuid and writes nothing.
		if( dbModel != null ){
			return dbModel.getUuid();
		}
		// New records get a copy of the cached multiapp set, not the set itself.
		aclModel.setAppContext(new ArrayList<String>(WebContext.INSTANCE
				.cache().getMultiapp()));
		return super.add(aclModel);
	}

	@Override
	public void update(String dbId, FirmACLModel aclModel)
			throws WebOSBOException {
		// Only a null or empty appContext is filled in; a list the caller supplied is kept.
		if (CollectionUtils
				.isEmpty(aclModel.getAppContext())) {
			aclModel.setAppContext(new ArrayList<String>(WebContext.INSTANCE
					.cache().getMultiapp()));
		}
		super.update(dbId, aclModel);
	}

	/**
	 * 映射角色组
	 * @param firmContext
	 * @param context
	 * @param dbId
	 * @param dbIds
	 * @return
	 * @throws WebOSBOException
	 */
	public FirmACLModel mapRole(String firmContext, String context,
			String dbId, List<String> dbIds) throws WebOSBOException {
		// An id not found inside the firm scope returns null without writing; otherwise maps is
		// replaced wholesale by dbIds and appContext is reset to the current multiapp set.
		FirmACLModel aclModel = this.load(firmContext , context, dbId);
		if (aclModel != null) {
			aclModel.setMaps(dbIds);
			aclModel.setAppContext(new ArrayList<String>(WebContext.INSTANCE
					.cache().getMultiapp()));
			super.update(dbId, aclModel);
		}
		return aclModel;
	}

	public FirmACLModel deleteACL(String firmContext, String context,
			String dbId) throws WebOSBOException {
		FirmACLModel aclModel = this.load(firmContext , context, dbId);
		if (aclModel != null) {
			// 如果存在,则删除部门中的角色关系
			FirmDepartmentBO departmentBO = WebContext.INSTANCE.cache().getBean(FirmDepartmentBO.class);
			// Department links are removed before the ACL itself, so no department keeps the id of
			// a deleted ACL; the returned model is the one loaded before deletion, or null if none
			// was found.
			departmentBO.removeAcl(firmContext , context, dbId);
			super.remove(dbId);
		}
		return aclModel;
	}
	
	/**
	 * 查询角色ID结合
	 * @param firmContext
	 * @param context
	 * @param dbIds
	 * @return
	 * @throws WebOSBOException
	 */
	public List<String> queryRoleByDepartment( String firmContext , String context, List<String> dbIds)
			throws WebOSBOException {
		// Returns null rather than an empty list, both here and when the departments reference no
		// ACL.
		if (CollectionUtils.isEmpty(dbIds)) {
			return null;
		}
		FirmDepartmentBO departmentBO = WebContext.INSTANCE.cache().getBean(FirmDepartmentBO.class);
		// Example: departments d1 with acls [a1] and d2 with [a1, a2] yield ACL ids [a1, a2], and
		// the result is the distinct maps values of ACLs a1 and a2.
		List<String> roleIds = departmentBO.acls(firmContext , context, dbIds) ;
		if( CollectionUtils.isEmpty(roleIds) ){
			return null;
		}
		return this.roles(firmContext , context, roleIds);
	}

	public SearchDTO<FirmACLModel> query(String firmContext , String context ) throws WebOSBOException {
		QueryImpl qi = new QueryImpl();
		SiteProfileUtil.prefixBuilder(qi, firmContext);
		SiteProfileUtil.multiappBuilder(qi);
		return super.query(qi);
	}
	
	/**
	 * 查询在上下文可选的角色
	 * @param firmContext
	 * @param context
	 * @return
	 */
	public List<AclDTO> contextRoles( String firmContext , String context ){
		List<AclDTO> acls = new ArrayList<AclDTO>() ;
		// The result lists cached ACLs whose keys are not among the maps values of this firm's ACL
		// records; it stays empty when the cache is empty or no maps values are found.
		if (AclManager.INSTANCE.acls().cacheSize() > 0) {
			List<String> dbIds = this.roles(firmContext , context, null);
			if( !CollectionUtils.isEmpty(dbIds) ){
				for (String key : (Set<String>) (Set) AclManager.INSTANCE.acls().getKeys()) {
					if( !dbIds.contains(key) ){
						acls.add(AclManager.INSTANCE.acls().getItem(key));
					}
				}
			}
		}
		return acls ;
	}
	/**
	 * 获取组角色
	 * @param context
	 * @param dbIds
	 * @return
	 * @throws WebOSBOException
	 */
	public List<String> roles( String firmContext , String context, List<String> dbIds) throws WebOSBOException {
		Query query = new QueryImpl();
		// With ids, the firmContext equality is added only when SubFirmProfileBO.prefixVerify
		// rejects the context; without ids, the whole firm scope from prefixBuilder is searched.
		if( !CollectionUtils.isEmpty(dbIds) ){
			if( !WebContext.INSTANCE.cache().getBean(SubFirmProfileBO.class).prefixVerify(firmContext) ){
				query.field("firmContext").equal(firmContext) ;
			}
			List<Object> ids = new ArrayList<Object>() ;
			for (String uuid : dbIds) {
				ids.add(BaseDBStore.getId(uuid));
			}
			query.field("_id").in(ids);
		}else{
			SiteProfileUtil.prefixBuilder(query, firmContext);
		}
		SiteProfileUtil.multiappBuilder(query);
		// Distinct values, so a role id shared by several ACL records appears once.
		return this.distinct( "maps" , (QueryImpl) query );
	}
	
	public FirmACLModel load(String firmContext , String context, String dbId) throws WebOSBOException{
		Query query = (Query) new QueryImpl().field("_id").equal(
				BaseDBStore.getId(dbId));
		SiteProfileUtil.prefixBuilder( query , firmContext);
		SiteProfileUtil.multiappBuilder( query ) ;
		return super.load((QueryImpl)query);
	}
	
	public FirmACLModel loadByName( String firmContext, String context, String name) throws WebOSBOException {
		Query query = (Query) new QueryImpl().field("name").equal(name);
		SiteProfileUtil.prefixBuilder( query, firmContext );
		SiteProfileUtil.multiappBuilder( query ) ;
		return super.load((QueryImpl) query);
	}

	@Override
	protected Class<FirmACLModel> getClassConvetor() {
		return FirmACLModel.class;
	}

	@Override
	public void init() {
		// Indexes match the firm-scoped lookups by maps, name and appContext.
		ensureIndex( "firmContext" );
		ensureIndex( "firmContext,maps" );
		ensureIndex( "firmContext,name" );
		ensureIndex( "firmContext,appContext" );
		ensureIndex( "firmContext,name,appContext" );
	}

}
