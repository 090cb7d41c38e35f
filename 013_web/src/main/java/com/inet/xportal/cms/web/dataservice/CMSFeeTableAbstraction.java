/*
 * Base for fee-table services that work on one invoice rate. The final biz loads the rate named by
 * the uuid parameter within the firm's CMS prefix and passes it to the subclass's four-argument
 * biz. A missing or unknown uuid records a FEE_ID violation and throws WebOSBOException, so
 * subclass code only ever sees a loaded rate. The class also builds the list of active language
 * codes.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSInvoiceRateBO;
import com.inet.xportal.cms.web.model.CMSInvoiceRate;
import com.inet.xportal.nosql.web.bo.LanguageModelBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CMSFeeTableAbstraction extends AuthorContextAbstraction {

	@Inject
	protected CMSInvoiceRateBO feetableBO;
	@Inject
	private LanguageModelBO languageBO;

	/**
	 * Get supported languages for current site.
	 * 
	 * @param action
	 * @return
	 */
	protected final List<String> languages(final AbstractBaseAction action) {
		// Collects the distinct codes of activated languages and appends the action's current
		// language if it is absent, so activated en and fr with a current language of de give [en,
		// fr, de].
		Query query = (Query) new QueryImpl().field("activated").equal(true);
		List<String> list = languageBO.distinct("code", (QueryImpl) query);
		if (list == null) {
			list = new ArrayList<>();
		}
		if (!list.contains(action.getMultilangual())) {
			list.add(action.getMultilangual());
		}
		return list;
	}

	protected CMSInvoiceRate loadByUUID(final CMSFirm firm, final AbstractBaseAction action,
			final Map<String, Object> req) {
		String uuid = XParamUtils.getString("uuid", req);
		if (!StringUtils.hasLength(uuid)) {
			logger.error("UUID is required.");
			action.getViolation().add(new ViolationDTO("FEE_ID", "FEE_ID", 1, "FEE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		CMSInvoiceRate dto = feetableBO.loadById(getCMSPrefix(firm), uuid);
		if (dto == null) {
			logger.error("UUID {} is not found.", uuid);
			action.getViolation().add(new ViolationDTO("FEE_ID", "FEE_ID", 1, "FEE_ID_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		return dto;
	}

	protected abstract WebDataService biz(CMSFirm firm, CMSInvoiceRate dto, AbstractBaseAction action,
			Map<String, Object> req) throws WebOSBOException;

	/**
	 * Final, so the uuid check and the load always run before subclass logic.
	 */
	@Override
	protected final WebDataService biz(final CMSFirm firm, final AbstractBaseAction action, final Map<String, Object> req)
			throws WebOSBOException {
		return biz(firm, loadByUUID(firm, action, req), action, req);
	}
}
