/*
 * Serves Velocity templates from three sources in turn: a stored cloud record from the file-system
 * handler's cloudResource lookup, then WebContentManager preview content, then a wrapped
 * FileResourceLoader. For existence, modification and caching checks, resourceStorage("page")
 * decides the source. When it is true, those checks go entirely to the file loader. Otherwise a
 * cloud record's modified stamp drives them and caching is off. getResourceStream does not consult
 * resourceStorage, so cloud and preview content are still tried first in either mode.
 */
package com.inet.xportal.web.velocity;

import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.data.ResourceLoaderDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.FileResourceLoader;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模版加载
 *
 */
public class CloudResourceLoader extends ResourceLoader {

    private static final Logger log = LoggerFactory.getLogger(CloudResourceLoader.class);

    private final FileResourceLoader fileResource;

    public CloudResourceLoader() {
        fileResource = new FileResourceLoader();
    }

    @Override
    public void init(ExtendedProperties exntendedproperties) {
        // commonInit runs before init so the wrapped loader gets this loader's runtime services
        // before it reads its own properties.
        fileResource.commonInit(rsvc, exntendedproperties);
        fileResource.init(exntendedproperties);
    }

    @Override
    public InputStream getResourceStream(String name) throws ResourceNotFoundException {
        log.debug("getResourceStream: {}", name);
        // A null or empty name skips both lookups and goes straight to the file loader.
        if (!StringUtils.hasLength(name)) {
            return fileResource.getResourceStream(name);
        }

        ResourceLoaderDTO loader = ConfigureLoader.INSTANCE.getFsHandler().cloudResource(name);
        // A record whose content is null falls through to preview content rather than counting as
        // found.
        if (loader != null && loader.getContent() != null) {
            log.debug("getResourceStream {} load found from database.", loader.getContent());
            // getBytes() with no argument encodes with the platform default charset.
            return new ByteArrayInputStream(loader.getContent().getBytes());
        }
        // Preview content is consulted only when no stored content was found.
        String content = WebContentManager.INSTANCE.previewContent(name);
        if (StringUtils.hasLength(content)) {
            return new ByteArrayInputStream(content.getBytes());
        }

        return fileResource.getResourceStream(name);
    }

    @Override
    public boolean resourceExists(String name) {
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceStorage("page")) {
            return fileResource.resourceExists(name);
        }

        ResourceLoaderDTO loader = ConfigureLoader.INSTANCE.getFsHandler().cloudResource(name);
        // Any non-null record counts as existing here, even one with null content.
        return loader != null ? true : fileResource.resourceExists(name);
    }

    @Override
    public boolean isSourceModified(Resource resource) {
        log.debug("isSourceModified : {}", resource.getName());
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceStorage("page")) {
            return fileResource.isSourceModified(resource);
        }

        ResourceLoaderDTO loader = ConfigureLoader.INSTANCE.getFsHandler().cloudResource(resource.getName());
        // A stored stamp of 1000 against a recorded 900 reports a change and forces a reload,
        // while equal stamps reuse the parsed template.
        return loader != null ? (loader.getModified() != resource.getLastModified()) : fileResource.isSourceModified(resource);
    }

    @Override
    public long getLastModified(Resource resource) {
        log.debug("getLastModified : {}", resource.getName());
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceStorage("page")) {
            return fileResource.getLastModified(resource);
        }

        ResourceLoaderDTO loader = ConfigureLoader.INSTANCE.getFsHandler().cloudResource(resource.getName());
        return loader != null ? loader.getModified() : fileResource.getLastModified(resource);
    }

    /**
     * 关闭cache
     */
    @Override
    public boolean isCachingOn() {
        // Returning false tells Velocity not to keep these templates cached.
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceStorage("page")) {
            return fileResource.isCachingOn();
        }
        return false;
    }
}
