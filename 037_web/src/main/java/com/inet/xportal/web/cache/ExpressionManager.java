/*
 * Compiles MVEL expressions once and caches the compiled form under StringUUID.uuid of the text,
 * so identical text shares one entry. Entries can also be stored, read and removed under explicit
 * keys. The cache is named "expressions" and is built with a lifetime of 60 passed to
 * LocalCacheManager.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.util.StringUUID;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;

public enum ExpressionManager {
    INSTANCE;

    private final ExpressionCacheManager instance = new ExpressionCacheManager();

    public ExpressionCacheManager expression() {
        return instance;
    }

    /**
     * Compiles only when no entry exists under the text's key. Compile errors from MVEL propagate
     * to the caller.
     */
    public void addExpression(final String content) throws Exception {
        String ekey = StringUUID.uuid(content).toString();
        if (!expression().contains(ekey)) {
            // The default optimizer is set to "ASM" and then at once to "reflective", so
            // "reflective" is the one in effect for this compilation. The setting is global to
            // MVEL.
            OptimizerFactory.setDefaultOptimizer("ASM");
            OptimizerFactory.setDefaultOptimizer("reflective");
            expression().setItem(ekey, MVEL.compileExpression(content));
        }
    }

    /**
     * Works like addExpression but also returns the cached compiled object.
     */
    public Serializable getExpression(final String content) throws Exception {
        String ekey = StringUUID.uuid(content).toString();
        if (!expression().contains(ekey)) {
            OptimizerFactory.setDefaultOptimizer("ASM");
            OptimizerFactory.setDefaultOptimizer("reflective");
            expression().setItem(ekey, MVEL.compileExpression(content));
        }
        return expression().getItem(ekey);
    }

    /**
     * The key is used as given and is not hashed, so getExpression(content) finds this value only
     * when the key equals the uuid string of content.
     */
    public void setExpression(final String key, final Serializable vrs) {
        expression().setItem(key, vrs);
    }

    public void removeExpression(final String key) {
        expression().removeItem(key);
    }

    public Serializable getExpressionByID(final String key) {
        return expression().getItem(key);
    }

    public class ExpressionCacheManager extends LocalCacheManager<Serializable> {
        /**
         * Kept apart from the entries that setItem stores, and exposed as-is by getExpressions.
         */
        private final ConcurrentHashMap<String, Serializable> expressions = new ConcurrentHashMap<String, Serializable>();

        private ExpressionCacheManager() {
            super("expressions", 60l);
        }

        /**
         * Get the expressions.
         *
         * @return ConcurrentHashMap<String,Serializable>
         */
        public ConcurrentHashMap<String, Serializable> getExpressions() {
            return expressions;
        }

    }
}
