/*
 * Shared base for data services that manage sub-firm profiles and the department roles of their
 * accounts. Role lists come from SiteProfileUtil lookups on the injected FirmDepartmentBO and are
 * filtered by the sub-firm's eliminated roles in subfirmRole, which feeds userRoles.
 * contactBuilder ties the pieces together: it gives the sub-firm a contact person and either
 * copies that person's account into the sub-firm or merges departments into their existing
 * sub-firm account through subfirmRoleUpdate.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SubFirmAbstraction extends DiscoveryMethodDataservice {
	
	protected final static Logger logger = LoggerFactory.getLogger(SubFirmAbstraction.class);
	
	@Inject
	protected SubFirmProfileBO subfirmBO;
	
	@Inject
	protected FirmDepartmentBO departBO;
	
	/**
	 * Ignores the action and returns the context name held by the WebContext cache.
	 */
	protected String getFirmContext(AbstractBaseAction action){
		return WebContext.INSTANCE.cache().getWebContext();
	}
	
	protected boolean isMasterRequest(AbstractBaseAction action){
		// True only when the action's firm prefix equals the cached web context.
		return WebContext.INSTANCE.cache().getWebContext().equals(action.getFirmPrefix());
	}
	
	/**
	 * Adds each role from subfirmRole to the caller's departments list, skipping uuids already
	 * present, so the argument is changed in place. If it is still empty, a DEPARTMENT_MISSED
	 * violation is recorded and the request fails. The returned list is built separately, from the
	 * uuids of every department the unfiltered SiteProfileUtil.subfirmRole lookup yields.
	 */
	protected final List<String> userRoles(SubFirmProfile subfirm, List<String> departments , AbstractBaseAction action, Map<String,Object> parameters) throws WebOSBOException{
		SearchDTO<FirmDepartmentModel> departs = subfirmRole(subfirm, action, parameters);
		if(departs!=null&&departs.getTotal()>0){
			for(FirmDepartmentModel depart : departs.getItems()){				
				if(!departments.contains(depart.getUuid())) departments.add(depart.getUuid());				
			}
		}
		
		if(CollectionUtils.isEmpty(departments)){
			logger.error("Department is required!");
			action.getViolation().add(new ViolationDTO("DEPARTMENT", "DEPARTMENT", 1, "DEPARTMENT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		List<String> subfirmDepartments = new ArrayList<String>();
		SearchDTO<FirmDepartmentModel> subfirmDeparts = SiteProfileUtil.subfirmRole(departBO);
		if(subfirmDeparts!=null&&subfirmDeparts.getTotal()>0){
			for(FirmDepartmentModel depart : subfirmDeparts.getItems()){				
				subfirmDepartments.add(depart.getUuid());				
			}			
		}
		
		return subfirmDepartments;
	}
	
	/**
	 * A null or empty list returns null without a query. Otherwise string uuids go through
	 * BaseDBStore.getId, and only records with the subfirm flag set and an id in that set are
	 * returned.
	 */
	protected final SearchDTO<FirmDepartmentModel> departmemnt(List<String> departments){
		if(CollectionUtils.isEmpty(departments)) return null;
		List<Object> deparIds = new  ArrayList<Object>();
		for(String departId: departments){
			deparIds.add(BaseDBStore.getId(departId));
		}
		Query query = new QueryImpl().field("subfirm").equal(true);
		query = query.field("_id").in(deparIds);
		return departBO.query((QueryImpl) query);
	}
	
	/**
	 * Clears the role string and edits the account's department list in place. An account with no
	 * departments just takes the given list. Otherwise the eliminated entries are removed, missing
	 * departments are appended, and then the deliminated entries are removed, so they win.
	 * Example: [A,B] with eliminated [B], departments [C,D] and deliminated [D] gives [A], then
	 * [A,C,D], then [A,C].
	 */
	protected final void subfirmRoleUpdate(AccountDataModel account, List<String> eliminated,List<String> deliminated, List<String> departments){
		account.setRoles("");
		if(CollectionUtils.isEmpty(account.getDepartments())){
			logger.debug("subfirmRoleUpdate without department.");
			account.setDepartments(departments);
		}else{
			logger.debug("subfirmRoleUpdate department {}",account.getDepartments().size());
			for(String eliminate: eliminated){			
				account.getDepartments().remove(eliminate);
				logger.debug("subfirmRoleUpdate removed department {}",eliminate);
			}
			logger.debug("subfirmRoleUpdate after removed department {}",account.getDepartments().size());
			for(String depart: departments){		
				if(!account.getDepartments().contains(depart)) {
					account.getDepartments().add(depart);
					logger.debug("subfirmRoleUpdate added department {}",depart);
				}
			}
			logger.debug("subfirmRoleUpdate after added department {}",account.getDepartments().size());
			if(!CollectionUtils.isEmpty(deliminated)){
				for(String delimia: deliminated){			
					account.getDepartments().remove(delimia);	
					logger.debug("subfirmRoleUpdate eliminated department {}",delimia);
				}
			}
			logger.debug("subfirmRoleUpdate after eliminated department {}",account.getDepartments().size());
		}
	}
	
	/**
	 * Uses the short name in the department parameter when given, otherwise all sub-firm roles.
	 * Roles whose uuid is in the sub-firm's eliminate list are dropped, and the total is reset to
	 * the kept count, so a fully filtered set has total 0. A null or empty lookup is returned
	 * unchanged.
	 */
	protected final SearchDTO<FirmDepartmentModel> subfirmRole(final SubFirmProfile subfirm, AbstractBaseAction action, Map<String,Object> parameters) throws WebOSBOException{
		//get roles
		String subfirmDepartShortname = XParamUtils.getString("department", parameters);
		SearchDTO<FirmDepartmentModel> departments  = null;
		if(StringUtils.hasLength(subfirmDepartShortname)){
			departments = SiteProfileUtil.subfirmRole(departBO, subfirmDepartShortname);
		}else{
			departments = SiteProfileUtil.subfirmRole(departBO);
		}
		if(departments!=null&&departments.getTotal()>0){
			List<FirmDepartmentModel> subfirmDepartments = new ArrayList<FirmDepartmentModel>();
			for(FirmDepartmentModel depart : departments.getItems()){
				
				if(!CollectionUtils.isEmpty(subfirm.getEliminateRoles())){
					if(subfirm.getEliminateRoles().contains(depart.getUuid())) continue;
				}				
				subfirmDepartments.add(depart);			
			}
			departments = new SearchDTO<FirmDepartmentModel>(subfirmDepartments,subfirmDepartments.size());
		}
		return departments;
	}
	
	/**
	 * Does nothing when contactor is empty or has no account in the oldContact firm. Otherwise the
	 * loaded account becomes the sub-firm's contact. A non-member's loaded account is moved to the
	 * sub-firm, given the departments with roles cleared, and added as a new account. A member's
	 * sub-firm account gets a role merge only when departments is not empty.
	 */
	protected final void contactBuilder(SubFirmProfile subfirm, String oldContact, List<String> eliminated , List<String> departments, String contactor){
		if(StringUtils.hasLength(contactor)){
			AccountBO accountBO = WebContext.INSTANCE.cache().getBean(AccountBO.class);
			AccountDataModel userAccount = accountBO.checkUserFirm(contactor, oldContact);
			logger.debug("Account {} load from "+oldContact+" found: {}", contactor, userAccount);
			if(userAccount!=null){
				subfirm.setContactor(new ContactDTO());
				subfirm.getContactor().setUsername(contactor);
				subfirm.getContactor().setLname(userAccount.getFullname());
								
				if(!subfirmBO.memberAssigned(subfirm, contactor)){
					userAccount.setFirmContext(subfirm.getPrefix());
					userAccount.setFirmName(subfirm.getName());
					userAccount.setRoles("");
					userAccount.setDepartments(departments);
					logger.debug("Add new account!");
					accountBO.add(userAccount);
				}else if(!CollectionUtils.isEmpty(departments)){
					// A second lookup is needed because userAccount belongs to the oldContact
					// firm, not to the sub-firm.
					AccountDataModel subfirmAccount = accountBO.checkUserFirm(contactor,subfirm.getPrefix());
					logger.debug("Update account : {}", subfirmAccount);
					if(subfirmAccount!=null){
						logger.debug("update role of {} account of {} firm",contactor, subfirm.getPrefix());
						subfirmRoleUpdate(subfirmAccount, eliminated,subfirm.getEliminateRoles(),departments);
						accountBO.update(subfirmAccount.getUuid(), subfirmAccount);
					}
				}
				
				
			}
		}		
	}

}
