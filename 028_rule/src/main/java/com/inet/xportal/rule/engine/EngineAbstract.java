/*
 * Runs business rules through Drools against the WorkingContext the engine holds.
 * execution(action, values) loads the stored rules of the subclass's ruleType(), turns each into
 * DRL and caches a RuleContext under a token of the query; execution(drl) does the same for raw
 * DRL text. Both end in execution(RuleContext), which builds a fresh knowledge base and session,
 * binds the context as global $ctx, calls the indexed bean methods to insert facts, prepends
 * package, imports and the global to the DRL, compiles it and fires it. serviceIndex links
 * patterns to methods through the BizContextManager cache, so that cache must be filled before a
 * rule set is first indexed.
 */
package com.inet.xportal.rule.engine;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.bo.RulePromotionBO;
import com.inet.xportal.rule.cache.BizContextManager;
import com.inet.xportal.rule.cache.RuleContextManager;
import com.inet.xportal.rule.data.BusinessAction;
import com.inet.xportal.rule.data.RuleContext;
import com.inet.xportal.rule.model.RulePromotion;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.StringUUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.drools.compiler.builder.impl.KnowledgeBuilderImpl;
import org.drools.compiler.compiler.DrlParser;
import org.drools.compiler.lang.descr.BaseDescr;
import org.drools.compiler.lang.descr.ConditionalElementDescr;
import org.drools.compiler.lang.descr.PackageDescr;
import org.drools.compiler.lang.descr.PatternDescr;
import org.drools.compiler.lang.descr.RuleDescr;
import org.drools.core.definitions.InternalKnowledgePackage;
import org.drools.core.definitions.rule.impl.RuleImpl;
import org.drools.core.impl.InternalKnowledgeBase;
import org.drools.core.impl.KnowledgeBaseFactory;
import org.kie.api.runtime.KieSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EngineAbstract<T extends WorkingContext> {
	protected final static Logger logger = LoggerFactory.getLogger(EngineAbstract.class);

	/**
	 * Initialised through WebContext while the engine is being constructed, so the bean cache must
	 * be ready before any engine is created.
	 */
	protected final RulePromotionBO ruleBO = getBean(RulePromotionBO.class);

	/**
	 * Filled by the rules through $ctx and returned by every execution overload, even when nothing
	 * fired.
	 */
	protected final T context;

	protected EngineAbstract(T context) {
		this.context = context;
	}

	protected abstract String ruleType();

	protected final <M> M getBean(Class<M> clazz) {
		return WebContext.INSTANCE.cache().getBean(clazz);
	}

	protected abstract Class<T> contextClass();

	public final T execution(String ruleAction, List<String> ruleValues) {

		// Action "order" with values ["A","B"] gives "order/A/B" before hashing, so value order
		// matters; ruleValues must not be null.
		final String ruleKey = ruleKeyBuilder(ruleAction, ruleValues);
		RuleContext ruleContext = null;

		// A hit reuses the DRL and action index built earlier, skipping both the query and the
		// parsing.
		if (RuleContextManager.INSTANCE.rules().contains(ruleKey)) {
			ruleContext = RuleContextManager.INSTANCE.rules().getItem(ruleKey);
		}
		else {
			// 数据查询
			final SearchDTO dto = ruleBO.elements(ruleAction, ruleType(), ruleValues);
			// With no stored rules, ruleContext stays null and nothing is cached, so the next call
			// queries again and the context comes back unchanged.
			if (dto != null && dto.getTotal() > 0) {
				String rule, ruleNameSpace = "";
				ruleContext = new RuleContext(new HashMap<>());
				for (RulePromotion promotion : (List<RulePromotion>) dto.getItems()) {
					rule =ruleBuilder(promotion);
					logger.debug("Rule {}", rule);
					// Each rule is indexed on its own text, and its pattern types are added to the
					// shared action map.
					serviceIndex(ruleContext, rule);
					ruleNameSpace += rule + "\n";
				}
				ruleContext.setDrl(ruleNameSpace);
			}
			if (ruleContext != null) {
				RuleContextManager.INSTANCE.rules().setItem(ruleKey, ruleContext);
			}
		}

		return execution(ruleContext);
	}

	public final T execution(String drl) {
		// The key depends on the whole DRL text, so only identical text reuses an index.
		final String ruleKey = StringUUID.uniqueToken(drl);
		RuleContext ruleContext = null;

		if (RuleContextManager.INSTANCE.rules().contains(ruleKey)) {
			ruleContext = RuleContextManager.INSTANCE.rules().getItem(ruleKey);
		}
		else {
			ruleContext = new RuleContext(new HashMap<>());
			ruleContext.setDrl(drl);
			// Unlike the query path, raw DRL is indexed as a whole and cached even when it holds
			// no rules.
			serviceIndex(ruleContext, drl);
			RuleContextManager.INSTANCE.rules().setItem(ruleKey, ruleContext);
		}

		return execution(ruleContext);
	}

	public final T execution(RuleContext ruleContext) {

		if (ruleContext == null) {
			return context;
		}
		// Only the DRL and the index are cached; the base is rebuilt and the rules are compiled on
		// every call.
		final InternalKnowledgeBase base = KnowledgeBaseFactory.newKnowledgeBase();
		KieSession session = null;
		String rule = "";
		Object value;
		try {
			// The global has to be declared on the base before the session exists and setGlobal is
			// called.
			base.addGlobal("$ctx", contextClass());
			session = base.newKieSession();
			session.setGlobal("$ctx", context);

			rule = "package com.inet.xportal.rule.engine;\n" +
					"import java.util.*;\n" +
					"import java.lang.*;\n" +
					"import " + contextClass().getName() + ";\n";

			for (Class<?> clazz : ruleContext.getActions().keySet()) {
				for (String method : ruleContext.getActions().get(clazz)) {
					try {
						// Each method gets the context as its only argument; a non-null result is
						// inserted as a fact and its class imported, so patterns can name it by
						// its simple name. A failing method is logged and skipped, and rules
						// matching on its type then simply find no fact.
						value = ClazzUtils.methodExecute(getBean(clazz), method, new Object[] { context });
						logger.debug("Bean {} is executed {}", method, value);
						if (value != null) {
							rule +=  "import " + value.getClass().getName() + ";\n";
							session.insert(value);
						}
					} catch (Throwable e) {
						logger.warn("Bean {} is executed fail.",  method, e);
					}
				}
			}
			// The global is declared by its simple name, which resolves through the import of the
			// context class above.
			rule += "global " + contextClass().getSimpleName() + " $ctx;\n";
			rule += ruleContext.getDrl();

			logger.debug("All rule: {}", rule);
			// When compilation fails, ruleImpl logs the error and returns an empty or partial
			// list, so no exception reaches this method.
			base.addRules(ruleImpl(rule));

			session.fireAllRules();
		} catch (Throwable e) {
			logger.warn("Rule {} executed fail.", rule, e);
		} finally {
			// The session is released whether firing succeeded or failed.
			if (session != null) {
				session.destroy();
				session.dispose();
			}
		}

		return context;
	}

	private String ruleKeyBuilder(String ruleAction, List<String> ruleValues) {
		String key = ruleAction;
		for (String ruleValue : ruleValues) {
			key += "/" + ruleValue;
		}
		return StringUUID.uniqueToken(key);
	}

	/**
	 * Parses the text, builds its package and collects each described rule by name from the
	 * package named in the DRL; any failure leaves the rules collected so far.
	 */
	private List<RuleImpl> ruleImpl(String rule) {
		List<RuleImpl> ruleList = new ArrayList<>();
		try {
			final DrlParser parser = new DrlParser();
			final PackageDescr descr = parser.parse(false, rule);
			final KnowledgeBuilderImpl builder = new KnowledgeBuilderImpl();
			builder.addPackage(descr);
			final InternalKnowledgePackage knowledgePackage = builder.getPackage(descr.getName());
			for (RuleDescr ruleDescr : descr.getRules()) {
				ruleList.add(knowledgePackage.getRule(ruleDescr.getName()));
			}
		} catch (Throwable e) {
			logger.warn("ruleImpl {} fail.", rule, e);
		}
		return ruleList;
	}

	/**
	 * Walks the left-hand side of every rule; a parse failure is logged and leaves the index as it
	 * was.
	 */
	private void serviceIndex(RuleContext ruleContext, String ruleDRL) {
		try {
			final DrlParser parser = new DrlParser();
			final PackageDescr descr = parser.parse(false, ruleDRL);
			List<BaseDescr> elements;
			for (RuleDescr ruleDescr : descr.getRules()) {
				elements = ruleDescr.getLhs().getDescrs();
				for (BaseDescr baseDescr : elements) {
					serviceIndex(ruleContext, baseDescr);
				}
			}
		} catch (Throwable e) {
			logger.warn("Action analytics {} fail.",  ruleDRL, e);
		}
	}

	/**
	 * When a cached BusinessAction for class Svc maps "loadOrder" to "Order", a pattern
	 * "Order(...)" adds loadOrder under Svc once. The match is on the exact text, so "com.x.Order"
	 * would not match. Conditional elements are descended into, and other element kinds are
	 * ignored.
	 */
	private void serviceIndex(RuleContext ruleContext, BaseDescr baseDescr) {
		if (baseDescr instanceof PatternDescr) {
			PatternDescr patternDescr = (PatternDescr) baseDescr;
			if (BizContextManager.INSTANCE.service().cacheSize() > 0) {
				for (String key : BizContextManager.INSTANCE.service().getKeys()) {
					BusinessAction bizContext = BizContextManager.INSTANCE.service().getItem(key);
					for (String method : bizContext.getMethods().keySet()) {
						if (bizContext.getMethods().get(method).equals(patternDescr.getObjectType())) {
							if (!ruleContext.getActions().containsKey(bizContext.getBizClazz())) {
								ruleContext.getActions().put(bizContext.getBizClazz(), new ArrayList<>());
							}
							if (!ruleContext.getActions().get(bizContext.getBizClazz()).contains(method)) {
								ruleContext.getActions().get(bizContext.getBizClazz())
										.add(method);
							}
						}
					}
				}
			}
		}
		else if (baseDescr instanceof ConditionalElementDescr) {
			List<? extends BaseDescr> elements = ((ConditionalElementDescr)baseDescr).getDescrs();
			for (BaseDescr descr : elements) {
				serviceIndex(ruleContext, descr);
			}
		}
	}

	/**
	 * With uuid "r1" and priority 5 this yields rule "r1", salience 5, when, the condition, then,
	 * the setRuleID call, the expression and end. A priority of 0 omits salience, and the
	 * condition and expression are inserted verbatim.
	 */
	private String ruleBuilder(RulePromotion promotion) {
		StringBuffer drl = new StringBuffer();
		drl.append("rule \"" + promotion.getUuid() + "\"\n");
		if (promotion.getPriority() != 0) {
			drl.append("\tsalience "+promotion.getPriority()+"\n");
		}
		drl.append("when\n" );
		drl.append(promotion.getCondition() + "\n");
		drl.append("then\n");
		drl.append("$ctx.setRuleID(drools.getRule().getName());\n");
		drl.append(promotion.getExpression() + "\n");
		drl.append("end\n");
		return drl.toString();
	}
}
