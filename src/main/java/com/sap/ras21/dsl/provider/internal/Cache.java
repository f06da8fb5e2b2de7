package com.sap.ras21.dsl.provider.internal;

import com.businessobjects.foundation.logging.ILogger;
import com.businessobjects.foundation.logging.LoggerManager;
import com.crystaldecisions.sdk.exception.SDKException;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * Cache support class. This class provides a cache mapping keys of type <em>K</em> to object of type <em>V</em>, where
 * values are fetched over some context of type <em>R</em>.
 * <p>
 * Cache values have an expiry time, which allows the cache to transparently refresh itself when appropriate.
 * <p>
 * The cache does not load duplicate values for a key if doOperation() is already in progress for that key.
 * <p>
 * When a value in the cache has expired, depending on the requiresUpdate() implementation, the old value may be
 * reused. A cache value is only updated when it expires.
 * <p>
 * This behavior can be customized by overriding doOperation(), requiresUpdate() and if required updateOldValue().
 * 
 * @param <R>
 *          The type of the cache creation context
 * @param <K>
 *          The cache key type
 * @param <V>
 *          The cache value type
 */
public abstract class Cache<R, K, V>
{
  static final ILogger LOG = LoggerManager.getLogger(Cache.class);

  /**
   * Cleanup only purges items fetched more than this many milliseconds (five minutes) before the
   * requested oldest allowed time, so recently expired items can still hand their old value to a
   * replacement.
   */
  private static final long TIME_UNTIL_EXPIRED_CLEANUP = 5 * 60 * 1000;

  /*
   * Cache item configurable reference type
   */
  public static enum ReferenceType
  {
    /**
     * item expiry depends on the weak reference; this means cache items can expire as soon as they are no longer
     * strongly referenced.
     */
    Weak,

    /** item expiry depends on the soft reference; this means cache items can expire simply due to memory pressure. */
    Soft,

    /*
     * item can never expire, due to memory constraints
     */
    Hard
  }

  /**
   * Holds one fetch of a key. Until set() is called, value may carry the previous item's value as
   * an "old value"; after set() it is the current value, and it can be set only once.
   */
  private static final class CacheItem<K, V>
  {
    final K key;

    private final long fetchTime;

    private V value;

    private boolean hasValue;

    CacheItem(K key)
    {
      this(key, null);
    }

    /**
     * Copies only the old value, not its flag, so the new item starts without a value and
     * hasOldValue() is true when the old value was non-null.
     */
    CacheItem(K key, CacheItem<K, V> oldValue)
    {
      this.fetchTime = System.currentTimeMillis();
      this.key = key;
      this.value = null == oldValue ? null : oldValue.value;
    }

    void set(V value)
    {
      if (hasValue)
      {
        LOG.assertTrue(false, "Cache item already set");
      }
      this.value = value;
      hasValue = true;
    }

    boolean hasValue()
    {
      return this.hasValue;
    }

    boolean hasOldValue()
    {
      return !this.hasValue && null != this.value;
    }

    V get()
    {
      if (!hasValue())
      {
        LOG.assertTrue(false, "Cache item has no value");
        return null;
      }
      return this.value;
    }

    V getOldValue()
    {
      if (!hasOldValue())
      {
        LOG.assertTrue(false, "Cache item has no old value");
        return null;
      }
      return this.value;
    }

    boolean expired(long oldestAllowedTime)
    {
      return (fetchTime < oldestAllowedTime);
    }

    @Override
    public String toString()
    {
      return "[Fetched: " + fetchTime + "] " + value;
    }
  }

  /**
   * The key is kept on the reference itself because the referent is already cleared when the
   * reference comes off the queue, yet the map entry must still be found by key.
   */
  private static final class SoftCacheItemReference<K, V> extends SoftReference<CacheItem<K, V>>
  {
    final K key;

    SoftCacheItemReference(CacheItem<K, V> ci, ReferenceQueue<? super CacheItem<K, V>> q)
    {
      super(ci, q);
      this.key = ci.key;
    }
  }

  private static final class WeakCacheItemReference<K, V> extends WeakReference<CacheItem<K, V>>
  {
    final K key;

    WeakCacheItemReference(CacheItem<K, V> ci, ReferenceQueue<? super CacheItem<K, V>> q)
    {
      super(ci, q);
      this.key = ci.key;
    }
  }

  private final Object CLEANUP_LOCK = new Object();

  private long lastCleanupTime = System.currentTimeMillis();

  /* access to these members must be synchronized on CLEANUP_LOCK */
  private boolean doingCleanup;

  private final Queue<Object> expiryList = new ConcurrentLinkedQueue<Object>();

  private final ConcurrentMap<K, Object> cache = new ConcurrentHashMap<K, Object>();

  private final ReferenceType refType;

  private final ReferenceQueue<CacheItem<K, V>> referenceQueue;

  /**
   * Cache constructor, uses hard reference caching.
   */
  protected Cache()
  {
    this(ReferenceType.Hard);
  }

  protected Cache(ReferenceType type)
  {
    this.refType = type;
    // Hard items are never collected, so no queue is needed, and only doCleanup() removes them.
    this.referenceQueue = ReferenceType.Hard == type ? null : new ReferenceQueue<CacheItem<K, V>>();
  }

  /**
   * This method must be implemented by subclasses.
   * 
   * @param ctx
   *          the context object used to populate the cache
   * @param key
   *          the cache key to fetch
   * @param params
   *          parameter objects which are cached with the value without being part of the key
   * @return the cached value for the argument key; must never be null.
   * @throws SDKException
   */
  protected abstract V doOperation(R ctx, K key, Object[] params) throws SDKException;


  /**
   * A multi key operation, invoke multiple cache values at once.
   * <p>
   * Override this method for batch operations, default implementation calls the single key operation for each query key
   * 
   * @param ctx
   *          the context object used to populate the cache
   * @param keys
   *          the cache keys to fetch
   * @param params
   *          parameter objects which are cached with the value without being part of the key
   * @return a map containing the query keys mapped to the retrieved values; the map must never be null and must not
   *         contain null mappings.
   * @throws SDKException
   */
  protected Map<K, V> doOperation(R ctx, Collection<K> keys, Object[] params) throws SDKException
  {
    // An empty collection fails in iterator().next(), so callers must pass at least one key.
    if (keys.size() <= 1)
    {
      K key = keys.iterator().next();
      return Collections.singletonMap(key, doOperation(ctx, key, params));
    }
    else
    {
      // TreeMap needs keys that are mutually comparable, or put() throws ClassCastException.
      Map<K, V> results = new TreeMap<K, V>();
      for (K key : keys)
      {
        results.put(key, doOperation(ctx, key, params));
      }
      return results;
    }
  }

  /**
   * Return true if the cached item needs to be updated, assuming it is contained in the cache.
   * <p>
   * In certain situations, it may not be necessary to do a full update of cached items.
   * <p>
   * This method provides a way for subclasses to differentiate between situations where an update is always necessary
   * or only contextual.
   * <p>
   * The default implementation always returns true, indicating all cached items are always updated.
   * <p>
   * This method will never be passed a null value, a true null value always indicates a new item that needs to be
   * loaded.
   * 
   * @param ctx
   *          the context object for the cache operation, if any
   * @param key
   *          the cache key
   * @param oldValue
   *          the cached object value
   * @return true if the cached value needs to be updated, false otherwise
   */
  protected boolean requiresUpdate(R ctx, K key, V oldValue) throws SDKException
  {
    return true;
  }

  /**
   * Update the existing stale value for the cache entry.
   * <p>
   * This is called when a stale cache entry is fetched, to allow changing it to another value.
   * <p>
   * The default implementation returns the stale old value unchanged.
   * 
   * @param oldValue
   *          the stale cached value
   * @return the value to associate with the cache key, which must not be null.
   */
  protected V updateOldValue(V oldValue)
  {
    return oldValue;
  }

  /**
   * Return the value for the specified key.
   * 
   * @param ctx
   *          the context object used to populate the cache
   * @param key
   *          the cache key for looking up the object
   * @param expiryTime
   *          expiry time
   * @param params
   *          parameter objects which are cached with the value without being part of the key
   * @return the value for the passed key
   * @throws SDKException
   */
  public final V getCacheObject(R ctx, K key, long expiryTime, Object... params) throws SDKException
  {
    // expiryTime is an absolute timestamp: items fetched before it count as expired and are
    // replaced.
    CacheItem<K, V> ci = getOrCreateCacheItem(key, expiryTime);
    // Locking the item means only one thread loads a given item; the others wait and then read the
    // value it set. If the load throws, the item stays unset and the next caller retries.
    synchronized (ci)
    {
      if (!ci.hasValue())
      {
        V v;

        // The old value is reused only when the subclass says no update is needed; otherwise a
        // full load runs.
        if (ci.hasOldValue() && !requiresUpdate(ctx, key, ci.getOldValue()))
        {
          v = updateOldValue(ci.getOldValue());
        }
        else
        {
          v = doOperation(ctx, key, params);
        }

        // A null value is never stored, because hasOldValue() treats null as "no old value".
        if (null == v)
        {
          if (LOG.isErrorEnabled())
          {
            LOG.error("Cache operation returned no value");
          }
          throw new SDKException.InvalidObjectID(key.toString());
        }

        ci.set(v);
      }
      return ci.get();
    }
  }

  /**
   * Return values for the specified keys all at once
   * 
   * @param ctx
   *          the context object used to populate the cache
   * @param keys
   *          the cache keys for looking up the object
   * @param expiryTime
   *          expiry time
   * @param params
   *          parameter objects which are used as parameterization for the query
   * @return a map with with the cache keys mapped to their respective values
   * @throws SDKException
   */
  public final Map<K, V> getCacheObjects(R ctx, Collection<K> keys, long expiryTime, Object... params)
      throws SDKException
  {
    int keyCount = keys.size();
    if (0 == keyCount)
    {
      return Collections.emptyMap();
    }
    else if (1 == keyCount)
    {
      K key = keys.iterator().next();
      V value = getCacheObject(ctx, key, expiryTime, params);
      return Collections.singletonMap(key, value);
    }
    else
    {
      Map<K, V> values = new TreeMap<K, V>();
      // The shared empty map serves as a "nothing to query" marker and is only replaced when a key
      // needs loading.
      Map<K, CacheItem<K, V>> toQuery = Collections.emptyMap();

      for (K key : keys)
      {
        CacheItem<K, V> ci = getOrCreateCacheItem(key, expiryTime);
        synchronized (ci)
        {
          if (ci.hasOldValue() && !requiresUpdate(ctx, key, ci.getOldValue()))
          {
            ci.set(updateOldValue(ci.getOldValue()));
          }

          if (ci.hasValue())
          {
            values.put(key, ci.get());
          }
          else
          {
            // Identity comparison with the shared empty map detects that no real map has been
            // allocated yet.
            if (Collections.<K, CacheItem<K, V>> emptyMap() == toQuery)
            {
              toQuery = new TreeMap<K, CacheItem<K, V>>();
            }
            toQuery.put(key, ci);
          }
        }
      }

      Map<K, V> newValues = null;
      Iterator<Map.Entry<K, CacheItem<K, V>>> entryIt = toQuery.entrySet().iterator();
      while (entryIt.hasNext())
      {
        Map.Entry<K, CacheItem<K, V>> entry = entryIt.next();
        K key = entry.getKey();
        CacheItem<K, V> value = entry.getValue();

        // Items are locked one at a time in key order, never several at once.
        synchronized (value)
        {
          if (!value.hasValue())
          {
            if (null == newValues)
            {
              // One batch load covers every key still left in toQuery; keys that were already
              // processed have been removed, so a key another thread filled meanwhile is not
              // queried again.
              newValues = doOperation(ctx, toQuery.keySet(), params);
              // Compares against the remaining keys, which include the current one. For example, 3
              // remaining keys with 2 results throws for the whole batch.
              if (newValues.size() != toQuery.size())
              {
                if (LOG.isErrorEnabled())
                {
                  LOG.error("Cache operation returned incorrent number of values");
                }
                throw new SDKException.InvalidObjectID(toQuery.keySet().toString());
              }
            }

            // A missing key leaves the item unset, and that key is then absent from the returned
            // map.
            if (newValues.containsKey(key))
            {
              V val = newValues.get(key);
              if (null == val)
              {
                if (LOG.isErrorEnabled())
                {
                  LOG.error("Cache operation returned no value for key: " + key);
                }
                throw new SDKException.InvalidObjectID(key.toString());
              }
              value.set(val);
            }
          }

          if (value.hasValue())
          {
            values.put(key, value.get());
          }
        }
        // Removing the processed entry shrinks toQuery, so that the later batch query and size
        // check see only unprocessed keys.
        entryIt.remove();
      }
      return values;
    }
  }

  /**
   * Treats the second argument as a timestamp, not a duration. Stale references and old items are
   * purged before the lookup.
   */
  private CacheItem<K, V> getOrCreateCacheItem(K key, long oldestAllowedTime)
  {
    if (null != this.referenceQueue)
    {
      expungeStaleEntries();
    }

    if (needsCleaning(oldestAllowedTime))
    {
      doCleanup(oldestAllowedTime);
    }

    /* loop for concurrent modification */
    /* the cache code is fast-path lock free, assuming the cache items are cached */
    CacheItem<K, V> ci = null;
    // Retries until this thread's putIfAbsent or replace wins, or until it finds a live, unexpired
    // item; a lost race just reloops with a fresh read.
    for (;;)
    {
      Object entry = cache.get(key);
      if (null == entry)
      {
        CacheItem<K, V> newValue = new CacheItem<K, V>(key);
        Object newEntry = newReference(newValue);
        if (null == this.cache.putIfAbsent(key, newEntry))
        {
          ci = newValue;
          this.expiryList.add(newEntry);
          break;
        }
      }
      else if (null != (ci = deReference(entry)) && !ci.expired(oldestAllowedTime))
      {
        break;
      }
      else
      {
        // ci is null here when the reference was cleared, so the new item then has no old value.
        CacheItem<K, V> newValue = new CacheItem<K, V>(key, ci);
        Object newEntry = newReference(newValue);
        // Replaces only if the map still holds the same entry, so an item installed concurrently
        // by another thread is never overwritten.
        if (this.cache.replace(key, entry, newEntry))
        {
          ci = newValue;
          this.expiryList.add(newEntry);
          break;
        }
      }
    }
    return ci;
  }

  private boolean needsCleaning(long oldestAllowedTime)
  {
    return this.lastCleanupTime < oldestAllowedTime;
  }

  private void doCleanup(long oldestAllowedTime)
  {
    /* we are allowed to run only once concurrently */
    synchronized (this.CLEANUP_LOCK)
    {
      // Checked again under the lock, so only one thread iterates, and it does so outside the lock
      // without blocking lookups.
      if (this.doingCleanup || !needsCleaning(oldestAllowedTime))
      {
        return;
      }
      // Shifting the cutoff back by five minutes means, for example, that a cutoff of 1,000,000 ms
      // purges only items fetched before 700,000 ms.
      this.doingCleanup = true;

      /*
       * we want to purge out cache items that expired long ago, not all of the expired items
       */
      oldestAllowedTime -= TIME_UNTIL_EXPIRED_CLEANUP;
    }
    try
    {
      if (LOG.isInfoEnabled())
      {
        LOG.info("Cleaning expired cache entries");
      }
      Iterator<Object> it = this.expiryList.iterator();
      while (it.hasNext())
      {
        Object entry = it.next();
        CacheItem<K, V> ci = deReference(entry);
        if (null == ci || ci.expired(oldestAllowedTime))
        {
          // The two-argument remove drops the map entry only if it still holds this exact entry,
          // so a newer item for the same key survives.
          this.cache.remove(getReferenceKey(entry), entry);
          it.remove();
        }
        else
        {
          /* entries are kept in creation order; stop at the first one still alive */
          break;
        }
      }
      if (LOG.isInfoEnabled())
      {
        LOG.info("Cleaning expired cache entries complete");
      }
    }
    catch (Exception e)
    {
      LOG.error("Exception while cleaning cache", e);
    }
    finally
    {
      synchronized (this.CLEANUP_LOCK)
      {
        // Runs even after an exception, so the flag is always cleared and the next cleanup waits a
        // full interval.
        this.lastCleanupTime = System.currentTimeMillis();
        this.doingCleanup = false;
      }
    }
  }

  private void expungeStaleEntries()
  {
    /*
     * The reference queue returns unused object references.
     * 
     * Here, we pull values off the reference queue and clean up the cache and expiry list.
     * 
     * it is called at the beginning of getOrCreateCacheItem() before fetching an item from the cache.
     */
    Set<Reference<? extends CacheItem<K, V>>> refsToRemove = null;

    Reference<? extends CacheItem<K, V>> expired;
    // Polling never blocks; it returns whatever the collector has already enqueued.
    while (null != (expired = this.referenceQueue.poll()))
    {
      this.cache.remove(getReferenceKey(expired), expired);
      if (null == refsToRemove)
      {
        refsToRemove = new HashSet<Reference<? extends CacheItem<K, V>>>();
      }
      refsToRemove.add(expired);
    }
    if (null != refsToRemove)
    {
      // Batched into one removeAll so the queue is scanned once; references compare by identity.
      this.expiryList.removeAll(refsToRemove);
    }
  }

  private Object newReference(CacheItem<K, V> ci)
  {
    switch (this.refType)
    {
    case Hard:
      return ci;
    case Soft:
      return new SoftCacheItemReference<K, V>(ci, this.referenceQueue);
    case Weak:
      return new WeakCacheItemReference<K, V>(ci, this.referenceQueue);
    }
    // Reached only if a new ReferenceType is added without a matching case.
    throw new InternalError();
  }

  private CacheItem<K, V> deReference(Object entry)
  {
    switch (this.refType)
    {
    case Hard:
      return (CacheItem<K, V>) entry;
    case Soft:
    case Weak:
      return ((Reference<CacheItem<K, V>>) entry).get();
    }
    throw new InternalError();
  }

  private K getReferenceKey(Object entry)
  {
    switch (this.refType)
    {
    case Hard:
      return ((CacheItem<K, V>) entry).key;
    case Soft:
      return ((SoftCacheItemReference<K, V>) entry).key;
    case Weak:
      return ((WeakCacheItemReference<K, V>) entry).key;
    }
    throw new InternalError();
  }
}
