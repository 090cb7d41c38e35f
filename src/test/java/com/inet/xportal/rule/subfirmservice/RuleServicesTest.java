/*
 * Exercises the organisation rule and expression services through the platform's service dispatch,
 * logged in as an account holding the sub-admin role, and then reads the stores and the rule
 * results back. Rules are created with cloudrulecreate and stored functions with cloudexprcreate,
 * and creation splices any #name() call into the rule's stored expression. Cart is run through an
 * anonymous PromotionAbstract so a stored rule can be seen firing and setting its discount. Tests
 * that create a stored function delete it in a finally block, so the function does not outlive the
 * test even when an assertion fails.
 */
package com.inet.xportal.rule.subfirmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.rule.bo.ExprElementBO;
import com.inet.xportal.rule.bo.RulePromotionBO;
import com.inet.xportal.rule.engine.PromotionAbstract;
import com.inet.xportal.rule.model.ExprElement;
import com.inet.xportal.rule.model.RulePromotion;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules and rule expressions of an organisation (cloud/rule/*, cloud/expr/*) and their substitution. */
public class RuleServicesTest {

    /**
     * Before each test the platform is started, an account with the smartcloud_sub_admin role is
     * added to the account cache and logged in, so the cloud/rule and cloud/expr services pass
     * their role check.
     */
    @Before
    public void subAdmin() {
        PlatformTestSupport.platform();
        CloudAASService.INSTANCE.cache().addAccount("ruler", "ruler-secret".toCharArray(), "smartcloud_sub_admin");
        PlatformTestSupport.login("ruler", "ruler-secret");
    }

    @After
    public void logout() {
        // Falls back to the anonymous user so a login made by one test does not carry into the
        // next.
        PlatformTestSupport.anonymous();
    }

    @Test
    public void ruleIsCreatedWithDefaultsForTheResolvedOrganisation() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "loyal");
        params.put("namespace", "shop");
        // The caller asks for another organisation, but the assertions below expect the rule in
        // CLOUD-MNGM, so this value must be ignored.
        params.put("organId", "SOMEONE-ELSE");
        params.put("designExpr", "amount * 0.1");
        RulePromotion rule = (RulePromotion) PlatformTestSupport.service("cloudrulecreate", params);
        // the site's own firm acts as the management organisation; type and priority take their defaults
        assertEquals("CLOUD-MNGM", rule.getOrganId());
        assertEquals("PROMOTION", rule.getType());
        assertEquals(1, rule.getPriority());

        // loadByID takes organisation, type and uuid, so the stored copy is found under the
        // resolved organisation and the default type, and it shows designExpr was saved as the
        // rule's expression.
        RulePromotionBO bo = WebContext.INSTANCE.cache().getBean("RulePromotionBO", RulePromotionBO.class);
        RulePromotion stored = bo.loadByID("CLOUD-MNGM", "PROMOTION", rule.getUuid());
        assertNotNull(stored);
        assertEquals("amount * 0.1", stored.getExpression());
    }

    @Test
    public void expressionIsStoredListedAndSubstituted() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "bonus");
        params.put("namespace", "pay");
        params.put("type", "SALARY");
        params.put("expression", "base * 2");
        // No organId is passed here either, yet the expression is still expected in CLOUD-MNGM.
        ExprElement created = (ExprElement) PlatformTestSupport.service("cloudexprcreate", params);
        assertEquals("CLOUD-MNGM", created.getOrganId());

        Map<String, Object> query = new HashMap<>();
        query.put("type", "SALARY");
        query.put("namespace", "pay");
        // The list is filtered by type and namespace and exactly one item is expected, so the
        // check depends on no other SALARY expression in namespace pay existing in the store.
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("cloudexprlist", query);
        assertEquals(1, list.getTotal());
        assertEquals(created.getUuid(), ((ExprElement) list.getItems().get(0)).getUuid());

        ExprElementBO bo = WebContext.INSTANCE.cache().getBean("ExprElementBO", ExprElementBO.class);
        // a call of a stored function is replaced by the function's expression
        String expanded = bo.substitute("CLOUD-MNGM", "SALARY", "#bonus() + 1");
        // Only the start and the absence of #bonus are checked, so the text that follows the
        // expanded body, such as the trailing + 1, is not pinned down.
        assertTrue(expanded, expanded.startsWith("base * 2") && !expanded.contains("#bonus"));

        // an update applies the new expression
        params.put("expression", "base * 3");
        // The update is sent the same name, namespace and type, and the reload by those values
        // below sees the new body.
        PlatformTestSupport.service("cloudexprupdate", params);
        assertEquals("base * 3", bo.loadByNamespace("CLOUD-MNGM", "SALARY", "bonus", "pay").getExpression());
    }

    @Test
    public void storedPromotionRuleSetsTheDiscountOfAMatchingCart() {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "big-cart");
        params.put("namespace", "shop");
        // The condition and action are rule text that reach the cart through $ctx; with amount 250
        // the condition 250 > 100 holds and the action sets 250 * 0.1 = 25.
        params.put("condition", "eval($ctx.getAmount() > 100)");
        params.put("designExpr", "$ctx.setDiscount($ctx.getAmount() * 0.1);");
        RulePromotion rule = (RulePromotion) PlatformTestSupport.service("cloudrulecreate", params);
        Cart cart = new Cart();
        cart.amount = 250;
        // PromotionAbstract is abstract, so an anonymous subclass supplies contextClass();
        // execution then runs the listed rule uuids of CLOUD-MNGM against this cart.
        new PromotionAbstract<Cart>(cart) {
            @Override
            protected Class<Cart> contextClass() {
                return Cart.class;
            }
        }.execution("CLOUD-MNGM", Collections.singletonList(rule.getUuid()));
        assertEquals(25.0, cart.getDiscount(), 0.001);
        // getRuleID comes from WorkingContext, and the assertion shows that execution records on
        // the cart the uuid of the rule that fired.
        assertEquals(rule.getUuid(), cart.getRuleID());
    }

    @Test
    public void userWithoutSubAdminRoleIsRefused() {
        // This login replaces the sub-admin one from the Before method; the params are empty, so
        // the test passes only if the refusal arrives as UnauthorizedException rather than as some
        // other failure.
        PlatformTestSupport.login("admin", "admin-secret");
        try {
            PlatformTestSupport.service("cloudrulecreate", new HashMap<String, Object>());
            fail("a rule was created without the sub_admin role");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void storedFunctionIsSplicedIntoARuleThatThenSetsTheDiscount() {
        Map<String, Object> function = new HashMap<>();
        function.put("name", "amount");
        function.put("namespace", "shop");
        function.put("type", "PROMOTION");
        // The body is $ctx.getAmount without parentheses; the call #amount() in the rule supplies
        // them, so the expansion reads $ctx.getAmount() as asserted below.
        function.put("expression", "$ctx.getAmount");
        PlatformTestSupport.service("cloudexprcreate", function);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "tenth-of-amount");
            params.put("namespace", "shop");
            params.put("condition", "eval($ctx.getAmount() > 100)");
            // #amount() names the PROMOTION function created above in the same namespace, shop,
            // and creation replaces the call before the rule is stored, as the next assertion
            // shows.
            params.put("designExpr", "$ctx.setDiscount(#amount() * 0.1);");
            RulePromotion rule = (RulePromotion) PlatformTestSupport.service("cloudrulecreate", params);
            assertEquals("$ctx.setDiscount($ctx.getAmount() * 0.1);", rule.getExpression());
            Cart cart = new Cart();
            // 300 > 100, so the rule fires and sets 300 * 0.1 = 30.
            cart.amount = 300;
            new PromotionAbstract<Cart>(cart) {
                @Override
                protected Class<Cart> contextClass() {
                    return Cart.class;
                }
            }.execution("CLOUD-MNGM", Collections.singletonList(rule.getUuid()));
            assertEquals(30.0, cart.getDiscount(), 0.001);
        } finally {
            // The function is deleted with the same map that created it, so name, namespace and
            // type identify it.
            PlatformTestSupport.service("cloudexprdelete", function);
        }
    }

    @Test
    public void ruleCallingAStoredFunctionThatCallsItselfIsStillCreated() {
        Map<String, Object> function = new HashMap<>();
        function.put("name", "again");
        function.put("namespace", "shop");
        function.put("type", "PROMOTION");
        // The body calls the function itself, so a repeated expansion would never reach text free
        // of calls.
        function.put("expression", "#again() + 1");
        PlatformTestSupport.service("cloudexprcreate", function);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "self-calling");
            params.put("namespace", "shop");
            params.put("condition", "eval($ctx.getAmount() > 100)");
            // Expanding #again() once gives setDiscount(#again() + 1...); the test checks only
            // that creation returns and what the stored text starts with, not what the rule would
            // compute.
            params.put("designExpr", "$ctx.setDiscount(#again());");
            RulePromotion rule = (RulePromotion) PlatformTestSupport.service("cloudrulecreate", params);
            // the call is expanded once; the call inside the function stays as written
            assertTrue(rule.getExpression(), rule.getExpression().startsWith("$ctx.setDiscount(#again() + 1"));
        } finally {
            PlatformTestSupport.service("cloudexprdelete", function);
        }
    }

    @Test
    public void storedFunctionCalledByItsNamespaceIsSplicedIntoARule() {
        Map<String, Object> function = new HashMap<>();
        function.put("name", "total");
        function.put("namespace", "basket");
        function.put("type", "PROMOTION");
        function.put("expression", "$ctx.getAmount");
        PlatformTestSupport.service("cloudexprcreate", function);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "tenth-of-basket");
            params.put("namespace", "shop");
            params.put("condition", "eval($ctx.getAmount() > 100)");
            // The call is qualified as #basket.total(), so the function is found in namespace
            // basket although the rule sits in shop, and the result matches the unqualified case.
            params.put("designExpr", "$ctx.setDiscount(#basket.total() * 0.1);");
            RulePromotion rule = (RulePromotion) PlatformTestSupport.service("cloudrulecreate", params);
            assertEquals("$ctx.setDiscount($ctx.getAmount() * 0.1);", rule.getExpression());
        } finally {
            PlatformTestSupport.service("cloudexprdelete", function);
        }
    }
}
