/*
 * Starts a Spring Boot application context from the classes that classFinder returns for the
 * SpringBootApplication annotation name. It publishes that context to the WebContext cache and
 * exposes it as the service value. Classes extending the given driver type are then fetched as
 * beans and called through ContextInitiation.initiation. stopService closes the context when one
 * was started, and any start failure leaves no context.
 */
package com.inet.xportal.web.spring;

import com.inet.xportal.web.annotation.MSCAnnotation;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.msc.MSContextService;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.msc.service.StartContext;
import org.jboss.msc.service.StopContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Swarm spring API to support annotation Spring Boot application.
 *
 */
@MSCAnnotation(name = {"swarm", "spring-boot", "context"}, business = ContextInitiation.class)
public class SpringApplicationContextService extends MSContextService<ApplicationContext> {

    private static final Logger logger = LoggerFactory.getLogger(SpringApplicationContextService.class);

    private ConfigurableApplicationContext context;

    @Override
    protected void startService(StartContext context, Class<?> driver) {
        //annotation design
        List<Class<?>> classes = classFinder("org.springframework.boot.autoconfigure.SpringBootApplication");
        if (!CollectionUtils.isEmpty(classes)) {
            logger.info("iNet Cloud Platform with spring context loading...");
            Map<Class, String> initiation = new HashMap();
            for (Class clazz : classes) {
                // A non-empty name marks a class for initiation. A null driver puts every class in
                // the map with an empty name, so all are passed to Spring but none is initiated.
                if (driver != null && ClazzUtils.isExtendedFrom(clazz, driver)) {
                    initiation.put(clazz, clazz.getName());
                } else {
                    initiation.put(clazz, "");
                }
            }
            //load spring
            if (initiation.size() > 0) {
                try {
                    // All found classes become the primary sources of a single application, run
                    // with no command-line arguments.
                    this.context = SpringApplication.run(initiation.keySet().toArray(), new String[0]);
                    if (this.context != null) {
                        WebContext.INSTANCE.cache().springContext(this.context);
                        // Iteration follows HashMap order, so no order among the initiation calls
                        // is guaranteed.
                        for (Class clazz : initiation.keySet()) {
                            String beanName = initiation.get(clazz);
                            if (StringUtils.hasLength(beanName)) {
                                ContextInitiation ins = (ContextInitiation) this.context.getBean(clazz);
                                if (ins != null) {
                                    logger.info("Bean {} is initiating...", beanName);
                                    // Here context is the StartContext parameter, which shadows
                                    // the field, so each bean gets the service start context
                                    // together with the Spring context.
                                    ins.initiation(context, this.context);
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    logger.warn("Spring context load fail.", t);
                    // Nulling the field makes getValue return null and makes stopService skip
                    // closing.
                    this.context = null;//clear the initiation with error
                }
            }
        }
    }

    @Override
    protected void stopService(StopContext context) {
        if (this.context != null) {
            this.context.close();
        }
    }

    @Override
    public ApplicationContext getValue() throws IllegalStateException, IllegalArgumentException {
        return context;
    }
}
