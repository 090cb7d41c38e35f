/*
 * Keeps records in "application-converge-shared", each tying a converge value to two organisations
 * in the fields organId and srcorgId. The master methods act on behalf of the management
 * organisation returned by CloudServiceConfigBO.mngmOrganId(). When that id is empty, they return
 * an empty list or do nothing. shared and unshared create or drop single records. firmShare and
 * masterShare read them back from either side. Every shared call, and init at startup, registers
 * report template names for the converge in the static maps FirmInformationBO.adminrpts and
 * FirmInformationBO.reports.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.model.ConvergeShared;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.CriteriaJoin;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("ConvergeSharedBO")
public class ConvergeSharedBO extends MagicContentBO<ConvergeShared> implements BeanInitiateInvoke {

	@Inject
	protected ConvergeSharedBO(@ContentContext(context = "CloudMngm") MagicContentBF webbf) {
		super(webbf, "application-converge-shared");
	}

	public List<String> masterShared() {
		String organId = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmOrganId();
		if (StringUtils.hasLength(organId)) {
			// This lists the distinct converge values on records whose organId is the management
			// organisation.
			return super.distinct("converge", new QueryImpl().field("organId").equal(organId));
		}
		return new ArrayList<>();
	}

	public void masterShared(String orgId) {
		// This copies the management organisation's current converge list to orgId, replacing what
		// orgId had before.
		masterShared(orgId, masterShared());
	}

	public void masterShared(String orgId, List<String> converges) {
		String organId = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmOrganId();
		if (StringUtils.hasLength(organId)) {
			// Existing records between the management organisation and orgId are deleted first, so
			// the loop below leaves exactly the given converges. For example, an old list [a, b]
			// and a new list [b, c] end as [b, c].
			super.remove(new QueryImpl().field("organId").equal(organId).field("srcorgId").equal(orgId));
			for (String converge : converges) {
				// The management id is passed as the third argument, so it lands in the record's
				// organId and orgId lands in srcorgId.
				shared(orgId, converge, organId);
			}
		}
	}

	public void masterUnshared(String orgId) {
		String organId = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).mngmOrganId();
		if (StringUtils.hasLength(organId)) {
			super.remove(new QueryImpl().field("organId").equal(organId).field("srcorgId").equal(orgId));
		}
	}

	public ConvergeShared shared(String organId, String converge, String srcorgId) {
		// Parameters map crosswise onto fields: the organId argument is matched against the
		// srcorgId field, and srcorgId against organId. The same mapping is used when a new record
		// is built below.
		ConvergeShared shared = super.load(new QueryImpl().field("organId").equal(srcorgId)
				.field("converge").equal(converge).field("srcorgId").equal(organId));
		if (shared == null) {
			shared = new ConvergeShared();
			shared.setConverge(converge);
			shared.setOrganId(srcorgId);
			shared.setSrcorgId(organId);
			// The value returned by add is kept as the record's uuid, so the returned object can
			// later be removed by uuid.
			shared.setUuid(super.add(shared));
		}
		// The report entries are written on every call, even when the record already existed.
		// Repeating the call overwrites them with the same values.
		FirmInformationBO.adminrpts.put("FirmConvergeReportService-" + converge, "firm-usage-report.xls");
		FirmInformationBO.reports.put("FirmConvergeReportService-" + converge, "subfirm-usage-report.xls");

		return shared;
	}

	public ConvergeShared unshared(String organId, String converge, String srcorgId) {
		ConvergeShared shared = super.load(new QueryImpl().field("organId").equal(srcorgId)
				.field("converge").equal(converge).field("srcorgId").equal(organId));
		if (shared != null) {
			super.remove(shared.getUuid());
		}
		// This returns the record that was removed, or null when none matched.
		return shared;
	}

	public void remove(List<String> converges, String organId) {
		// Removes the listed converges only where organId appears as the source side (srcorgId).
		super.remove(new QueryImpl().field("converge").in(converges).field("srcorgId").equal(organId));
	}

	@ActionDependAnnotation(type = "firmReplaceOrganId")
	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		// Both fields can hold the organisation, so it is replaced in two separate updates, first
		// organId and then srcorgId.
		super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("organId", newOrganId), (QueryImpl<JSONDB>) query);
		query = new QueryImpl().field("srcorgId").equal(oldOrganId);
		super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("srcorgId", newOrganId), (QueryImpl<JSONDB>) query);
	}

	@ActionDependAnnotation(type = "firmRemoveOrganId")
	public void removeOrganId(String organId) throws WebOSBOException {
		// The OR join deletes records where the organisation appears on either side.
		Query query = new QueryImpl(CriteriaJoin.OR).field("organId").equal(organId).field("srcorgId").equal(organId);
		super.remove((QueryImpl) query);
	}

	/**
	 * 共享给谁*
	 * 
	 * @param srcorgId
	 * @param converge
	 * @return
	 * @throws WebOSBOException
	 */
	public List<String> firmShare(String srcorgId, String converge) throws WebOSBOException {
		// This returns the distinct organId values paired with srcorgId for one converge.
		return super.distinct("organId", new QueryImpl().field("srcorgId").equal(srcorgId).field("converge")
				.equal(converge));
	}

	/**
	 * 谁共享给我*
	 * 
	 * @param organId
	 * @param converge
	 * @return
	 * @throws WebOSBOException
	 */
	public List<String> masterShare(String organId, String converge) throws WebOSBOException {
		// This returns the distinct srcorgId values paired with organId for one converge; it is
		// the reverse of firmShare.
		return super.distinct("srcorgId", new QueryImpl().field("organId").equal(organId).field("converge")
				.equal(converge));
	}

	protected Class<ConvergeShared> getClassConvetor() {
		return ConvergeShared.class;
	}

	@Override
	public void init() {
		ensureIndex("organId");
		ensureIndex("srcorgId");
		ensureIndex("converge,organId");
		ensureIndex("converge,srcorgId");
		ensureIndex("srcorgId,organId");
		ensureIndex("converge,srcorgId,organId");
		// Report registrations live only in the static maps, so every stored converge is
		// registered again here at startup.
		List<String> converges = super.distinct("converge", new QueryImpl());
		if (!CollectionUtils.isEmpty(converges)) {
			for (String converge : converges) {
				FirmInformationBO.adminrpts.put("FirmConvergeReportService-" + converge, "firm-usage-report.xls");
				FirmInformationBO.reports.put("FirmConvergeReportService-" + converge, "subfirm-usage-report.xls");
			}
		}
	}
}
