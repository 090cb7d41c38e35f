package com.inet.xportal.xdb.pojo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Simple synchronization wrap for a readable / writeable caching of any key value pair with an evaluating callback as
 * side effect.
 * 
 * @param <K>
 *          key
 * @param <V>
 *          value
 * @param <E>
 *          extra parameter
 */
public abstract class AbstractCache<K, V, E>
{
  /**
   * This map is only touched while rl or wl is held, so the map itself does not have to be thread
   * safe.
   */
  private final Map<K, V> map;

  private final Lock rl, wl;

  /**
   * Creates a cache backed by the given {@link java.util.Map}.
   * 
   * @param map
   *          the backing map
   */
  public AbstractCache(Map<K, V> map)
  {
    this.map = map;
    ReadWriteLock l = new ReentrantReadWriteLock();
    rl = l.readLock();
    wl = l.writeLock();
  }

  /**
   *  Creates a new {@link java.util.HashMap} based cache. 
   */
  public AbstractCache()
  {
    this(new HashMap<K, V>());
  }

  /**
   * Retrieves a value by a single key. If no value was found it is evaluated under the write lock and stored in the
   * map.
   * 
   * @param key
   *          to be retrieved over the {@link java.util.Map}
   * @param param
   *          passed to the evaluation
   * @return a retrieved or at the calling time resolved value
   */
  public V get(K key, E param)
  {
    V ret;
    try
    {
      rl.lock();
      ret = map.get(key);
    }
    finally
    {
      rl.unlock();
    }
    // Another thread may store the value between the read unlock and the write lock, so the map is
    // checked again under the write lock.
    if (ret == null)
      try
      {
        wl.lock();
        ret = map.get(key);
        if (ret == null)
        {
          // evaluate runs under the write lock, so every other get waits until it returns. A null
          // result is stored but still reads as a miss, so it is evaluated again on the next call.
          ret = evaluate(key, param);
          map.put(key, ret);
        }
      }
      finally
      {
        wl.unlock();
      }
    return ret;

  }

  /**
   * Operation of creating a value for a certain key.
   * 
   * @param key
   *          to resolve it's value
   * @param param
   *          optional parameter at this evaluation
   * @return the resolved value for the passed key
   */
  protected abstract V evaluate(K key, E param);

}
