/*
 * Gates a CMS data service behind an access rule before running the subclass's business method. It
 * reads the content mode first, and modes 2 and 3 go straight to biz. Any other mode checks
 * membership of the firm, or ownership when memberRequest is overridden to false. If the check
 * fails, it records an ACCESS_DENIED violation on the action and throws, so biz never runs.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import org.apache.shiro.authz.UnauthenticatedException;

public abstract class AuthorContextAbstraction extends CMSContextAbstraction { 

	protected final boolean ownerProfile(CMSFirm firm,AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException
	{
		return this.cmsAuthBO.ownerProfile(firm,action, sysdataMap);
	}
	protected final boolean memberOf(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException
	{
		return this.cmsAuthBO.memberOf(firm,action, sysdataMap);
	}
	/**
	 * Selects which check applies outside modes 2 and 3: true means memberOf, false means
	 * ownerProfile.
	 */
	protected boolean memberRequest()
	{
		return true;
	}
	/**
	 * Content mode of the request; modes 2 and 3 skip the member/owner check.
	 */
	protected int cmsMode(AbstractBaseAction action,Map<String, Object> sysdataMap)
	{
		// With this default, every subclass that does not override it skips the member and owner
		// checks.
		return 2;
	}
	@Override
	protected final WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> sysdataMap)throws WebOSBOException 
	{ 
		int cmsmode=this.cmsMode( action, sysdataMap);
		logger.debug("cmsmode is {}",cmsmode);
		if(cmsmode==2||cmsmode==3)
		{
			return biz(firm,action, sysdataMap);
		}
		if(memberRequest())
		{
			logger.debug("memberOf checking ....");
			if(memberOf(firm,action, sysdataMap))
			{
				return biz(firm,action, sysdataMap);
			}
		}else
		{
			 logger.debug("ownerProfile checking ....");
			if(ownerProfile(firm,action, sysdataMap))
			{
				return biz(firm,action, sysdataMap);
			}
			
		}
		logger.error("User request is not passed with restriction.");
		// The violation is added before the throw so the action still carries the reason when the
		// exception propagates.
		action.getViolation().add(new ViolationDTO("ACCESS_DENIED","ACCESS_DENIED",1,"ACCESS_DENIED"));
		throw new UnauthenticatedException("Access denied!");
	}
	protected abstract WebDataService biz(CMSFirm firm, AbstractBaseAction action, Map<String, Object> sysdataMap)throws WebOSBOException;
}
