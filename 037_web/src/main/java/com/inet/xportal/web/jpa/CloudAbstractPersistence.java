/*
 * Base for persistence holders that build their own EntityManager in the constructor from a named
 * persistence unit, using "magiccloud" when no name is given, with connection properties supplied
 * by the subclass.
 */
package com.inet.xportal.web.jpa;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.PersistenceContext;

import org.apache.shiro.util.StringUtils;

public abstract class CloudAbstractPersistence implements MagicPersistence {

    @PersistenceContext
    private EntityManager entity;

    protected CloudAbstractPersistence() {
        this("magiccloud");
    }

    protected CloudAbstractPersistence(String sunitName) {
        if (!StringUtils.hasLength(sunitName)) {
            sunitName = "magiccloud";
        }
        // properties() is called from this constructor, before any subclass field initializers
        // run, so it must not depend on subclass fields.
        entity = Persistence.createEntityManagerFactory(sunitName, properties()).createEntityManager();
    }

    protected abstract Map<String, String> properties();

    @Override
    public final EntityManager getEntityManager() {
        return entity;
    }

}
