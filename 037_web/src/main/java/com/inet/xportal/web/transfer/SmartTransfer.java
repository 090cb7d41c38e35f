/*
 * Copies one bean into another in two passes. First, a Dozer mapper built from the given XML
 * mapping text copies fields from source to destination. Then each entry of the
 * property-to-expression map runs as an MVEL assignment on the destination.
 */
package com.inet.xportal.web.transfer;

import com.github.dozermapper.core.DozerBeanMapperBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.shiro.util.CollectionUtils;
import org.mvel2.MVEL;
import org.mvel2.optimizers.OptimizerFactory;

public class SmartTransfer {

    static {
        // The later call replaces this one, so MVEL's default optimizer ends up as the reflective
        // one.
        OptimizerFactory.setDefaultOptimizer("ASM");
        OptimizerFactory.setDefaultOptimizer("reflective");
    }

    public SmartTransfer() {
    }
    
    /**
     * Maps the source onto the destination with the given Dozer XML mapping,
     * then evaluates each MVEL expression and assigns it to the named destination property.
     */
    public static <S, D, T> void transfer(S source, D destination, T context, final String script
            , Map<String, String> values) throws Exception {

        Supplier<InputStream> supplier = new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                // A new stream is created on each call, so the mapping text can be read more than
                // once; the bytes use the platform default charset.
                return new ByteArrayInputStream(script.getBytes());
            }
        };

        DozerBeanMapperBuilder.create().withXmlMapping(supplier).build().map(source, destination);
        
        if (CollectionUtils.isEmpty(values)) 
            return;
        
        // Expressions can refer to the source as src, the destination as dst and, when the context
        // is not null, the context as ctx.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("src", source);
        params.put("dst", destination);
        if (context != null) {
            params.put("ctx", context);
        }
        for (String key : values.keySet()) {
            // For example, key name with value src.first runs dst.name = src.first; and the map's
            // iteration order sets the order of the assignments.
            MVEL.eval("dst." + key + " = " + values.get(key) + ";", params);
        }
    }

}
