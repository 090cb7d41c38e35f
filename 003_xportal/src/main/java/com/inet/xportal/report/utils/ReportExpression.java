/*
 * Evaluates MVEL expressions against a shared context map and can record each non-null result
 * under a key the caller chooses, then sum, multiply, average or count the results recorded under
 * that key. Records live in evalret for the life of the instance and are never cleared, so each
 * eval with a key adds to later aggregates.
 */
package com.inet.xportal.report.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;

public class ReportExpression {
    private final Map<String, Object> context;
    private final Map<String, List<Object>> evalret = new HashMap<>();
    public ReportExpression(Map<String, Object> context) {
        this.context = context;
        // The later call wins, leaving the reflective optimizer as MVEL's default.
        OptimizerFactory.setDefaultOptimizer("ASM");
        OptimizerFactory.setDefaultOptimizer("reflective");
    }
    
    public Object eval(String expression) {
        return MVEL.eval(expression, context);
    }
    
    @SuppressWarnings("unchecked")
    public Object eval(String expression, String key) {
        Object ret = eval(expression);
        // Results are recorded only for a non-empty key and a non-null value.
        if(StringUtils.hasLength(key) && ret != null) {
            List<Object> rets = (evalret.containsKey(key)) ? evalret.get(key) : new ArrayList<Object>();
            rets.add(ret);
            evalret.put(key, rets);
        }
        return ret;
    }
    
    public Object sum(String key) {
        return math(key, "+");
    }
    
    public Object multi(String key) {
        return math(key, "*");
    }
    
    public Object avg(String key) {
        if(evalret.containsKey(key)) {
            String expr = null;
            int index = 0;
            Map<String, Object> context = new HashMap<>();
            for(Object obj : evalret.get(key)) {
                if(expr != null) {
                    expr += " + " + "val"+ index;
                } else {
                    expr = "val"+ index;
                }
                context.put("val"+ index, obj);
                index++;
            }
            
            // Example: recorded values 2, 4 and 6 give "(val0 + val1 + val2) / 3" over a map that
            // binds val0 to val2. An unknown key returns 0.
            return MVEL.eval("(" + expr + ") / " + (index), context);
        }
        return 0;
    }
    
    public int count(String key) {
        if(evalret.containsKey(key)) {
            return evalret.get(key).size();
        }
        return 0;
    }
    
    public Object math(String key, String math) {
        if(evalret.containsKey(key)) {
            String expr = null;
            int index = 0;
            Map<String, Object> context = new HashMap<>();
            for(Object obj : evalret.get(key)) {
                if(expr != null) {
                    expr += " " + math + " " + "val"+ index;
                } else {
                    expr = "val"+ index;
                }
                context.put("val"+ index, obj);
                index++;
            }
            // Example: recorded values 2, 4 and 6 with "*" give "val0 * val1 * val2", which
            // evaluates to 48. An unknown key returns 0.
            return MVEL.eval(expr, context);
        }
        return 0;
    }
    
}
