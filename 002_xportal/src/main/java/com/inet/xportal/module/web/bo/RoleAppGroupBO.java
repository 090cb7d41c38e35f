/*
 * Mirrors the running application's ACL roles into the "rolegroup-application" collection as
 * application/group/role rows and answers distinct-value queries over them. afterStartup deletes
 * the rows of the current application code and rebuilds them from FirmACLBO.contextRoles, so the
 * collection follows the ACL set present at each start. roles and groups read the stored rows
 * back, and init indexes the application, group and role fields.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.RoleAppGroup;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.AclDTO;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("RoleAppGroupBO")
public class RoleAppGroupBO extends MagicContentBO<RoleAppGroup> implements BeanInitiateInvoke, BeanAfterStartupInvoke {

	@Inject
	private FirmACLBO aclBO;

	@Inject
	protected RoleAppGroupBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "rolegroup-application");
	}

	/**
	 * Distinct role names for one group of the application; an unknown pair gives an empty result
	 * from distinct.
	 */
	public List<String> roles(String application, String group) {
		return super.distinct("role", new QueryImpl().field("application").equal(application).field("group")
				.equal(group));
	}

	/**
	 * Distinct group names across every row of the application.
	 */
	public List<String> groups(String application, String group) {
		return super.distinct("group", new QueryImpl().field("application").equal(application));
	}

	@Override
	public void init() {
		ensureIndex("application");
		ensureIndex("application,group");
		ensureIndex("application,group,role");
	}

	@Override
	protected Class<RoleAppGroup> getClassConvetor() {
		return RoleAppGroup.class;
	}

	@Override
	public void afterStartup() {
		String code = WebContext.INSTANCE.cache().getApplication();
		String firmContext = WebContext.INSTANCE.cache().getWebContext();
		// Clearing this application's rows before reinserting means roles removed from the ACL do
		// not linger and a restart does not duplicate rows; rows of other application codes stay
		// as they are.
		super.remove(new QueryImpl().field("application").equal(code));
		List<AclDTO> roles = aclBO.contextRoles(WebContext.INSTANCE.cache().getWebContext(), "");
		if (!CollectionUtils.isEmpty(roles)) {
			for (AclDTO acl : roles) {
				// The group is taken from the ACL function, so entries without a function are
				// skipped; every other entry becomes one row.
				if (StringUtils.hasLength(acl.getFunction())) {
					RoleAppGroup group = new RoleAppGroup();
					group.setFirmContext(firmContext);
					group.setApplication(code);
					group.setGroup(acl.getFunction());
					group.setRole(acl.getRole());
					group.setDescription(acl.getDesc());
					super.add(group);
				}
			}
		}
	}
}
