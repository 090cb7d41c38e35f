/*
 * Jackson module whose only added setup step registers EnhancedSwaggerAnnotationIntrospector, so a
 * mapper using this module resolves model root names from @ApiModel first.
 */
package com.inet.xportal.web.swagger;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * 扩展的Swagger Module模块，实际主要对于{@link EnhancedSwaggerAnnotationIntrospector}
 */
public class EnhancedSwaggerModule extends SimpleModule {

    private static final long serialVersionUID = -1740296292229030499L;

    public EnhancedSwaggerModule() {
        // The string passed up is the module name that SimpleModule reports for this module.
        super("1.0.0");
    }

    /**
     * {@inheritDoc}
     */
    @Override public void setupModule(Module.SetupContext context) {
        super.setupModule(context);
        // Inserting places the new introspector ahead of those already configured, so its root
        // name takes precedence over theirs.
        context.insertAnnotationIntrospector(new EnhancedSwaggerAnnotationIntrospector());
    }

}
