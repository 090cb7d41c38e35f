/*
 * Records which usernames an owner oversees inside an organisation for an application, in the
 * "icloudplatform-firmoversee" collection of the CloudMngm context. Records whose application is
 * CLOUD-MNGM act as shared: query, loadByCode and oversee match them alongside the requested
 * application through an OR on application. add gives a missing application the CLOUD-MNGM value
 * and stores nothing when loadByCode already finds a match, whereas remove filters application
 * exactly and has no such OR.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmOversee;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("FirmOverseeBO")
public class FirmOverseeBO extends MagicContentBO<FirmOversee> implements BeanInitiateInvoke {

	@Inject
	protected FirmOverseeBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "icloudplatform-firmoversee");
	}

	@Override
	public String add(FirmOversee value) throws WebOSBOException {
		// Setting the default before the lookup means the check below searches with CLOUD-MNGM as
		// the specific application.
		if (!StringUtils.hasLength(value.getApplication()))
			value.setApplication("CLOUD-MNGM");

		// Because loadByCode also matches CLOUD-MNGM, adding for application X when a CLOUD-MNGM
		// record with the same organId, owner and username exists returns that record's uuid and
		// stores no X record.
		FirmOversee o = loadByCode(value.getOrganId(), value.getApplication(), value.getOwner(), value.getUsername());
		if (o == null) {
			return super.add(value);
		}
		return o.getUuid();
	}

	/**
	 * Lấy danh sách user unit
	 * 
	 * @param organId
	 * @param applicationSpecific
	 * @param owner
	 * @return
	 */
	public SearchDTO<FirmOversee> query(String organId, String applicationSpecific, String owner) {
		Query q = new QueryImpl().field("organId").equal(organId);
		// An empty owner lists records of every owner in the organisation.
		if (StringUtils.hasLength(owner)) {
			q.field("owner").equal(owner);
		}
		if (StringUtils.hasLength(applicationSpecific)) {
			// With applicationSpecific "X" only records whose application is CLOUD-MNGM or X
			// match; an empty value applies no application filter at all.
			q.and(q.or((Criteria) q.criteria("application").equal("CLOUD-MNGM"),
					(Criteria) q.criteria("application").equal(applicationSpecific)));
		}

		return super.query((QueryImpl<JSONDB>) q);
	}

	public void remove(String organId, String applicationSpecific, String owner) {
		Query q = new QueryImpl().field("organId").equal(organId);
		if (StringUtils.hasLength(owner)) {
			q.field("owner").equal(owner);
		}
		if (StringUtils.hasLength(applicationSpecific)) {
			// This is an exact match, so CLOUD-MNGM records survive a remove for another
			// application; with both owner and application empty every record of the organisation
			// is removed.
			q.field("application").equal(applicationSpecific);
		}
		super.remove((QueryImpl<JSONDB>) q);
	}

	public FirmOversee loadByCode(String organId, String applicationSpecific, String owner, String username) {
		Query q = new QueryImpl().field("organId").equal(organId).field("owner").equal(owner).field("username")
				.equal(username);
		// Unlike query, the application condition is always added, so an empty applicationSpecific
		// makes the second branch compare application with the empty string.
		q.and(q.or((Criteria) q.criteria("application").equal("CLOUD-MNGM"),
				(Criteria) q.criteria("application").equal(applicationSpecific)));

		return super.load((QueryImpl<JSONDB>) q);
	}

	public List<String> oversee(String organId, String applicationSpecific, String owner) {
		Query q = new QueryImpl().field("organId").equal(organId).field("owner").equal(owner);
		q.and(q.or((Criteria) q.criteria("application").equal("CLOUD-MNGM"),
				(Criteria) q.criteria("application").equal(applicationSpecific)));
		// A username found under both CLOUD-MNGM and the specific application appears only once.
		return super.distinct("username", (QueryImpl<JSONDB>) q);
	}

	@ActionDependAnnotation(type = "firmReplaceOrganId")
	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		UpdateImpl update = (UpdateImpl) new UpdateImpl().set("organId", newOrganId);
		super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
	}

	@ActionDependAnnotation(type = "firmRemoveOrganId")
	public void removeOrganId(String organId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(organId);
		super.remove((QueryImpl<JSONDB>) query);
	}

	@Override
	public void init() {
		// The indexes follow the organId, owner, application and username combinations filtered on
		// above.
		super.ensureIndex("organId");
		super.ensureIndex("organId,owner");
		super.ensureIndex("organId,application");
		super.ensureIndex("organId,application,owner");
		super.ensureIndex("organId,application,owner,username");
	}

	@Override
	protected Class<FirmOversee> getClassConvetor() {
		return FirmOversee.class;
	}

}
