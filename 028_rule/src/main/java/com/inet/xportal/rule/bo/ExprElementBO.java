/*
 * Stores expression elements in the "icloudplatform-rule-expression" collection, keyed by organId,
 * type, namespace and name, with lookups falling back to the shared CLOUD-MNGM organ. substitute
 * expands calls to these named functions into their stored expressions, recursively, so a saved
 * rule holds only plain expression text. A per-thread set of element uuids stops that recursion on
 * self-referring elements. update and remove raise an "expressionUpdate" dependency with organId
 * and type, which RulePromotionBO listens for to rebuild rules.
 */
package com.inet.xportal.rule.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.data.RuleType;
import com.inet.xportal.rule.expression.Expression;
import com.inet.xportal.rule.expression.Expression.Token;
import com.inet.xportal.rule.model.ExprElement;
import com.inet.xportal.web.cache.DependencyServiceManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 *
 * ExprElement的业务实现类
 *
 */
@Named("ExprElementBO")
public class ExprElementBO extends MagicContentBO<ExprElement> implements BeanInitiateInvoke {

	/**
	 * Uuids of the elements being expanded on the current thread. An element already in the set is
	 * left as written, so a chain such as #a calling #b calling #a ends instead of recursing
	 * forever.
	 */
	private final ThreadLocal<Set<String>> expanding = new ThreadLocal<Set<String>>() {
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};

	@Inject
	protected ExprElementBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "icloudplatform-rule-expression");
	}

	@Override
	public String add(ExprElement be) throws WebOSBOException {
		// A missing organId or type falls back to CLOUD-MNGM and PROMOTION, so the duplicate check
		// below always has both keys.
		if (!StringUtils.hasLength(be.getOrganId())) {
			be.setOrganId("CLOUD-MNGM");
		}
		if (!StringUtils.hasLength(be.getType())) {
			be.setType(RuleType.PROMOTION.name());
		}
		// An existing match, including a CLOUD-MNGM one found by fallback, returns its uuid and
		// nothing new is stored.
		ExprElement srs = loadByNamespace(be.getOrganId(), be.getType(), be.getName(), be.getNamespace());
		if (srs != null) return srs.getUuid();
		return super.add(be);
	}

	public void update(ExprElement be) throws WebOSBOException {
		super.update(be.getUuid(), be);
		// Sent after the write so that listeners, such as RulePromotionBO.expressionUpdate, read
		// the changed element.
		DependencyServiceManager.INSTANCE.dependency("expressionUpdate", new Object[] {be.getOrganId(), be.getType()});
	}

	public void remove(ExprElement be) throws WebOSBOException {
		super.remove(be.getUuid());
		DependencyServiceManager.INSTANCE.dependency("expressionUpdate", new Object[] {be.getOrganId(), be.getType()});
	}

	public ExprElement loadByNamespace(String organId, String type, String name, String namespace) throws WebOSBOException {
		Query q = new QueryImpl().field("type").equal(type).field("organId").equal(organId).field("name").equal(name);
		// An empty namespace adds no filter, so the first match of name in any namespace is
		// returned.
		if (StringUtils.hasLength(namespace)) q.field("namespace").equal(namespace);
		ExprElement e = super.load((QueryImpl) q);
		// The fallback query always filters on namespace, even when it is empty.
		if (e == null) {
			// 如果本organId没有，则读取通用
			e = super.load(new QueryImpl().field("type").equal(type).field("organId").equal("CLOUD-MNGM").field("namespace").equal(
					namespace).field("name").equal(name));
		}
		return e;
	}

	public SearchDTO<ExprElement> queryByNamespace(String organId, String type, String namespace) throws WebOSBOException {
		Query q = new QueryImpl().field("type").equal(type).field("organId").equal(organId);
		if (StringUtils.hasLength(namespace)) q.field("namespace").equal(namespace);
		return super.query((QueryImpl) q);
	}

	/**
	 * 获取自定义命名空间函数
	 * 
	 * @param organId
	 * @param type
	 * @return 函数的列表
	 * @throws WebOSBOException
	 */
	public List<String> functions(String organId, String type) throws WebOSBOException {
		List<String> funcs = new ArrayList<String>();
		Query q = new QueryImpl().field("type").equal(type);
		// Matches elements of this type owned either by the caller's organ or by CLOUD-MNGM.
		q.and(q.or(q.criteria("organId").equal(organId), q.criteria("organId").equal("CLOUD-MNGM")));
		SearchDTO<ExprElement> items = super.query((QueryImpl) q);
		if (items != null && items.getTotal() > 0) {
			for (ExprElement item : items.getItems()) {
				String f = Expression.funcName(item.getNamespace(), item.getName());
				// A name defined in both organs gives one entry, so each function is registered
				// only once.
				if (!funcs.contains(f)) funcs.add(f);
			}
		}
		return funcs;
	}

	/**
	 * 对表达式进行命名空间替换
	 * 
	 * @param organId
	 * @param type
	 * @param expr
	 * @return 替换后的表达式
	 */
	public String substitute(String organId, String type, String expr) {
		List<String> funcs = functions(organId, type);
		// With no known functions, the text is returned without being parsed.
		if (funcs.size() > 0) {
			Expression exp = new Expression(expr);
			for (String func : funcs)
				exp.addFunction(func);
			return substitute(organId, type, exp, funcs);
		}
		return expr;
	}

	private String substitute(String organId, String type, Expression exp, List<String> funcs) {
		// No function tokens means nothing to expand; this also ends the recursion.
		if (CollectionUtils.isEmpty(exp.getFToken())) return exp.getExpression();
		// Each distinct token is resolved once, then the results are spliced into the text in
		// fToken order. fToken lists the calls last first, so a splice never moves the position
		// of a call still to be spliced.
		Map<Token, String> replaces = new HashMap<Token, String>();
		for (Token token : exp.getFToken()) {
			if (!replaces.containsKey(token))
				replaces.put(token, substitute(organId, type, token, funcs));
		}
		String expre = exp.getExpression();
		for (Token token : exp.getFToken()) {
			String replacing = replaces.get(token);
			// Replaces the token's span, from pos for length() characters, with its expansion; for
			// example "#f>0" with f stored as "x" becomes "x>0".
			expre = expre.substring(0, token.pos) + replacing + expre.substring(token.pos + token.length());
		}
		return expre;
	}

	private String substitute(String organId, String type, Token token, List<String> funcs) {
		// Only tokens starting with # are looked up. The first tokenizer part is the name and the
		// second, if any, is the namespace. The found expression is expanded recursively under the
		// element's own organId, which is CLOUD-MNGM after a fallback. Unresolved tokens, and
		// tokens whose element is already being expanded, stay as written.
		if (token.surface.startsWith("#")) {
			String[] nss = Expression.funcTokenizer(token.surface);
			ExprElement element = nss.length > 1
					? loadByNamespace(organId, type, nss[0], nss[1])
					: loadByNamespace(organId, type, nss[0], "");
			// Set.add returns false when this uuid is already being expanded, so that token stays
			// as written.
			if (element != null && expanding.get().add(element.getUuid())) {
				try {
					Expression ext = new Expression(element.getExpression());
					for (String func : funcs)
						ext.addFunction(func);
					return substitute(element.getOrganId(), type, ext, funcs);
				} finally {
					// Runs even if expansion throws, so the uuid never stays blocked for later
					// calls on this thread.
					expanding.get().remove(element.getUuid());
				}
			}
		}
		return token.surface;
	}

	public void init() {
		// These indexes match the field sets queried by loadByNamespace and queryByNamespace.
		ensureIndex("organId,type,name");// 组织ID,规则类型，规则函数名
		ensureIndex("organId,type,namespace");// 组织ID,规则类型，命名空间
		ensureIndex("organId,type,namespace,name");// 组织ID,规则类型，命名空间,规则函数名
	}

	@Override
	protected Class<ExprElement> getClassConvetor() {
		return ExprElement.class;
	}

}
