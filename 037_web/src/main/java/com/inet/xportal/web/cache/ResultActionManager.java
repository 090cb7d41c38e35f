/*
 * Maps Struts result type names to result class names. The cache is filled in the constructor, so
 * lookups of "tiles", "json" and the others work from first access. ModelDataManager falls back to
 * "tiles" as its default result.
 */
package com.inet.xportal.web.cache;

import org.apache.struts2.json.JSONResult;
import org.apache.struts2.result.ServletDispatcherResult;
import org.apache.struts2.result.ServletRedirectResult;
import org.apache.struts2.result.VelocityResult;
import org.apache.struts2.views.tiles.TilesResult;

public enum ResultActionManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final ResultActionCacheManager instance = new ResultActionCacheManager();

    public ResultActionCacheManager cache() {
        return this.instance;
    }

    /**
     * Plain in-memory cache; further result types can be added with setItem under a new name.
     */
    public class ResultActionCacheManager extends MemoryCacheManager<String> {
        private ResultActionCacheManager() {
            setItem("dispatcher", ServletDispatcherResult.class.getName());
            setItem("velocity", VelocityResult.class.getName());
            setItem("redirect", ServletRedirectResult.class.getName());
            setItem("tiles", TilesResult.class.getName());
            setItem("json", JSONResult.class.getName());
        }
    }
}
