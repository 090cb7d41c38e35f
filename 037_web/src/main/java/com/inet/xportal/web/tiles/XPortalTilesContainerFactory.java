/*
 * Configures the Tiles container factory so that definitions come from XPortalDefinitionDAO and
 * are handled by a plain LocaleDefinitionsFactory.
 */
package com.inet.xportal.web.tiles;

import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.PlatformStartedMessage;

import java.util.Locale;

import org.apache.tiles.definition.LocaleDefinitionsFactory;
import org.apache.tiles.definition.dao.DefinitionDAO;
import org.apache.tiles.factory.BasicTilesContainerFactory;
import org.apache.tiles.locale.LocaleResolver;
import org.apache.tiles.request.ApplicationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apache tiles factory
 */
public class XPortalTilesContainerFactory extends BasicTilesContainerFactory {

    private static final Logger LOG = LoggerFactory.getLogger(XPortalTilesContainerFactory.class);

    protected DefinitionDAO<Locale> createLocaleDefinitionDao(ApplicationContext applicationContext,
            LocaleResolver resolver) {
        // Each time the DAO is created, a PlatformStartedMessage is pushed through the PushEventBO
        // bean before the DAO is returned.
        WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(new PlatformStartedMessage());
        LOG.debug("XPortalTilesContainerFactory creating...");
        return new XPortalDefinitionDAO(applicationContext);
    }

    @Override
    protected LocaleDefinitionsFactory instantiateDefinitionsFactory(ApplicationContext applicationContext,
            LocaleResolver resolver) {
        return new LocaleDefinitionsFactory();
    }
}
