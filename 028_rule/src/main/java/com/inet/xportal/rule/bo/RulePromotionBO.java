/*
 * Stores promotion rules in the "icloudplatform-rule-promotion" collection. On add and update, the
 * stored expression is rebuilt from designExpr through ExprElementBO.substitute, so it holds no
 * function calls. After an update, or when an expression element changes, the cached rules in
 * RuleContextManager are cleared on this node. A ClusterMessage carrying a RuleMessage is also
 * sent so other nodes clear theirs through broadcast. expressionUpdate also recompiles the
 * affected organ and type on a new thread.
 */
package com.inet.xportal.rule.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.cache.RuleContextManager;
import com.inet.xportal.rule.message.RuleMessage;
import com.inet.xportal.rule.model.RulePromotion;
import com.inet.xportal.rule.service.PromtCompileRunable;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 *
 * RulePromotion的业务实现类
 *
 */
@Named("RulePromotionBO")
public class RulePromotionBO extends MagicContentBO<RulePromotion> implements BeanInitiateInvoke, BroadcastInvoke {

	@Inject
	private ExprElementBO exprBO;

	@Inject
	protected RulePromotionBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "icloudplatform-rule-promotion");
	}

	public ExprElementBO getExprBO() {
		return exprBO;
	}

	@Override
	public String add(RulePromotion be) throws WebOSBOException {
		// A rule with the same organId, type, name and namespace returns its uuid unchanged.
		// Unlike expression elements, there is no CLOUD-MNGM fallback here.
		RulePromotion srs = loadByNamespace(be.getOrganId(), be.getType(), be.getName(), be.getNamespace());
		if (srs != null) return srs.getUuid();
		// The expanded text is computed only for new records, from the current expression
		// elements.
		be.setExpression(getExprBO().substitute(be.getOrganId(), be.getType(), be.getDesignExpr()));
		return super.add(be);
	}

	public void update(RulePromotion be) throws WebOSBOException {
		// Re-expanded on every update, so edits to expression elements take effect when the rule
		// is saved.
		be.setExpression(getExprBO().substitute(be.getOrganId(), be.getType(), be.getDesignExpr()));
		super.update(be.getUuid(), be);
		RuleMessage msg = new RuleMessage();
		// Clears this node's cache directly, then sends the same message to the other nodes.
		this.broadcast(msg);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(RulePromotionBO.class, msg));
	}

	public RulePromotion loadByID(String organId, String type, String id) throws WebOSBOException {
		// The string id is converted by BaseDBStore.getId before it is matched against _id.
		Query query = new QueryImpl().field("organId").equal(organId).field("type").equal(type).field("_id").equal(
				BaseDBStore.getId(id));
		return super.load((QueryImpl) query);
	}

	public RulePromotion loadByNamespace(String organId, String type, String name, String namespace) throws WebOSBOException {
		Query q = new QueryImpl().field("type").equal(type).field("organId").equal(organId).field("name").equal(name);
		// An empty namespace adds no filter, so a rule with this name in any namespace may match.
		if (StringUtils.hasLength(namespace)) q.field("namespace").equal(namespace);
		return super.load((QueryImpl) q);
	}

	@ActionDependAnnotation(type = "expressionUpdate")
	public void expressionUpdate(String organId, String type) throws WebOSBOException {
		// Recompilation runs on a new thread per call. The cache is cleared below without waiting
		// for it.
		new Thread(new PromtCompileRunable(organId, type)).start();
		RuleMessage msg = new RuleMessage();
		this.broadcast(msg);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(RulePromotionBO.class, msg));
	}

	public SearchDTO<RulePromotion> queryByNamespace(String organId, String type, String namespace) throws WebOSBOException {
		Query q = new QueryImpl().field("type").equal(type).field("organId").equal(organId);
		if (StringUtils.hasLength(namespace)) q.field("namespace").equal(namespace);
		return super.query((QueryImpl) q);
	}

	public SearchDTO<RulePromotion> elements(String organId, String type, List<String> ids) throws WebOSBOException {
		List<Object> objectIds = new ArrayList<Object>();
		for (String id : ids) {
			objectIds.add(BaseDBStore.getId(id));
		}
		// Returns only the listed rules that also belong to this organ and type, sorted by
		// priority.
		return super.query((QueryImpl) new QueryImpl().field("type").equal(type).field("organId").equal(organId).field("_id").in(
				objectIds).order("priority"));
	}

	public void init() {
		// These indexes cover the field sets used by the load and query methods.
		ensureIndex("organId,type");// 组织ID、规则类型
		ensureIndex("organId,type,name");// 组织ID、规则类型，规则名称
		ensureIndex("organId,type,namespace");// 组织ID、规则类型，命名空间
		ensureIndex("organId,type,name,namespace");// 组织ID、规则类型，规则名称,命名空间
	}

	@Override
	protected Class<RulePromotion> getClassConvetor() {
		return RulePromotion.class;
	}

	@Override
	public void broadcast(Object data) {
		// Any other payload is ignored. A RuleMessage clears every cached rule, not only those of
		// one organ.
		if (data instanceof RuleMessage) {
			RuleContextManager.INSTANCE.rules().removeAll();
		}
	}

}
