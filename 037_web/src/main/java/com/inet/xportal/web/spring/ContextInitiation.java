/*
 * Lets a Spring Boot application class receive the service start context and the running Spring
 * context once that context is up.
 */
package com.inet.xportal.web.spring;

import org.jboss.msc.service.Service;
import org.jboss.msc.service.StartContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Spring context wrapper for smooth Wildfly swarm.
 *
 */
public interface ContextInitiation extends Service<ConfigurableApplicationContext> {

    public void initiation(StartContext context, ConfigurableApplicationContext springApplicationContext);
}
