/*
 * Recompiles stored promotion rules of one type in pages of 1000. Each pass queries rules of the
 * given type. The scope is a single organization, or every organization other than "CLOUD-MNGM"
 * when that id is given. Each rule's expression is rebuilt from its design expression through the
 * expression BO's substitute, and the rule is saved. Paging stops on an empty result or once the
 * offset reaches the reported total.
 */
package com.inet.xportal.rule.service;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.bo.RulePromotionBO;
import com.inet.xportal.rule.model.RulePromotion;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

/**
 * Promotion expression compile service class
 * 
 * 
 */
public class PromtCompileRunable implements Runnable {

	/**
	 * Resolved from the web context cache when the runnable is constructed, not when run is
	 * called.
	 */
	private final RulePromotionBO promtBO = WebContext.INSTANCE.cache()
			.getBean(RulePromotionBO.class);

	private static final int QUEUE_LIMITED = 1000;

	private final String organId;

	private final String type;

	/**
	 *
	 * @param organId
	 * @param type 
	 */
	public PromtCompileRunable(final String organId, final String type) {
		this.organId = organId;
		this.type = type;
	}

	@Override
	public void run() {
		int offset = 0;
		boolean gotRecord = true;
		while (gotRecord) {
			// The query is rebuilt on every pass, so only the offset changes between pages.
			Query q = new QueryImpl().field("type").equal(type).offset(offset).limit(QUEUE_LIMITED);
			if ("CLOUD-MNGM".equals(this.organId)) {
				q.field("organId").notEqual("CLOUD-MNGM");
			} else {
				q.field("organId").equal(this.organId);
			}
			SearchDTO dto = promtBO.query((QueryImpl) q);
			if (dto != null && dto.getTotal() > 0) {
				for (RulePromotion pt : (List<RulePromotion>) (List) dto.getItems()) {
					// The rule's own organId is passed, which matters in the "CLOUD-MNGM" case,
					// where one page can hold rules of many organizations.
					pt.setExpression(promtBO.getExprBO().substitute(pt.getOrganId(), this.type, pt.getDesignExpr()));
					promtBO.update(pt.getUuid(), pt);
				}
				offset += QUEUE_LIMITED;
				// With a total of 2500, pages start at offsets 0, 1000 and 2000; after the third,
				// offset is 3000 and 2500 > 3000 is false, so the loop ends.
				gotRecord = dto.getTotal() > offset;
			} else {
				gotRecord = false;
			}
		}
	}

}
