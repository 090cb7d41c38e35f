package com.inet.xportal.cache;

import javax.ejb.Remote;

/**
 * Interface for remote access to cached objects. Extends the {@link CacheManager} with a remote annotation
 */
@Remote
public interface CacheRemoteSL extends CacheManager {
}
