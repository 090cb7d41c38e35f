/*
 * Contract for anything that supplies the JPA EntityManager to use.
 */
package com.inet.xportal.web.jpa;

import javax.persistence.EntityManager;

public interface MagicPersistence {
    
    EntityManager getEntityManager();
}
