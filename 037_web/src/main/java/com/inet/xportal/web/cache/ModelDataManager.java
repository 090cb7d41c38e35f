package com.inet.xportal.web.cache;

import com.inet.xportal.web.annotation.XPortalModel;
import com.inet.xportal.web.data.ModelDTO;
import com.inet.xportal.web.scanner.impl.ModelScannerImpl;
import com.inet.xportal.web.template.ModelContext;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Model management enum for managing all model classes defined in your project. The models are looked up by
 * class name and cached on first use.
 *
 */
public enum ModelDataManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;
    private final ModelDataCacheManager instance = new ModelDataCacheManager();

    /**
     * Model cache management. this method will return all model cached. They will be shared in one application.
     *
     * @return model cache manager
     */
    public ModelDataCacheManager cache() {
        return this.instance;
    }

    /**
     * Checks the key among the context properties; a null context counts as not containing it.
     */
    public boolean containsKey(final ModelContext ctx, final String key) {
        if (ctx != null) {
            return ctx.getProperties().containsKey(key);

        }
        return false;
    }

    /**
     * Returns null for an empty class name, or when no model is cached for the name even after
     * registration.
     */
    public ModelContext modelContext(String model) {
        ModelDTO mdto = getModel(model);
        if (mdto == null) {
            return null;
        }
        return mdto.getContext();
    }

    /**
     * get a ModelDTO object for ModelContext will be used in service. When the class is not cached yet, it is
     * registered through {@code ModelScannerImpl}, using its {@code XPortalModel} annotation if present.
     *
     * @param clazz Action or Controller class
     * @return a ModelDTO object contain context
     * @see ModelScannerImpl
     */
    public ModelDTO getModel(String clazz) {
        if (!StringUtils.hasLength(clazz)) {
            return null;
        }
        // parse annotation in controller
        if (!cache().contains(clazz)) {
            ModelDTO model = cache().findByName(clazz);
            if (model != null) {
                return model;
            }
            // Not cached yet. The class is loaded and registered. Without the annotation it is
            // registered under its own name with the "tiles" result and the base action class.
            Class controllerClass = ClassUtils.forName(clazz);
            if (controllerClass.isAnnotationPresent(XPortalModel.class)) {
                XPortalModel xpa = (XPortalModel) controllerClass.getAnnotation(XPortalModel.class);
                ModelScannerImpl.modelCache(controllerClass, StringUtils.hasLength(xpa.name()) ? xpa.name()
                        : (controllerClass.getName()), xpa.result(), xpa.action());
            } else {
                ModelScannerImpl.modelCache(controllerClass, clazz, "tiles", "com.inet.xportal.web.action.AbstractBaseAction");
            }
        }
        return cache().getItem(clazz);
    }

    public class ModelDataCacheManager extends MemoryCacheManager<ModelDTO> {
        private ModelDataCacheManager() {
        }

        /**
         * Linear scan over all keys in key order. The first item whose name equals the argument,
         * ignoring case, is returned.
         */
        public ModelDTO findByName(final String model) {

            for (String key : getKeys()) {
                ModelDTO item = getItem(key);
                if (item.getName().equalsIgnoreCase(model)) {
                    return item;
                }

            }
            return null;
        }
    }
}
