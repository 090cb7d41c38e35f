package com.inet.xportal.sphere.provider;

import com.inet.xportal.nosql.web.provider.TileContextAbstraction;

import javax.inject.Named;

/**
 *
 * @description All tiles are loaded from the same thread context
 *
 */
@Named("SphereTilesContext")
public class SphereTilesContext extends TileContextAbstraction {

    public static final String TILE_CONTEXT_PROVIDER = "SphereTilesContext";

    @Override
    protected String getProvider() {
        return TILE_CONTEXT_PROVIDER;
    }
}
