/*
 * Starts Apache Tiles with XPortalTilesContainerFactory, so the container it builds reads its
 * definitions through XPortalDefinitionDAO.
 */
package com.inet.xportal.web.tiles.servlet;

import com.inet.xportal.web.tiles.XPortalTilesContainerFactory;

import org.apache.tiles.factory.AbstractTilesContainerFactory;
import org.apache.tiles.request.ApplicationContext;
import org.apache.tiles.startup.AbstractTilesInitializer;

/**
 * CloudTiles initializer, uses the XPortal tiles container factory.
 */
public class CloudTilesInitializer extends AbstractTilesInitializer {
    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractTilesContainerFactory createContainerFactory(ApplicationContext context) {
        return new XPortalTilesContainerFactory();
    }
}
