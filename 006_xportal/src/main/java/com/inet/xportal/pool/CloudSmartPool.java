/*
 * Keeps per-source pools of connections built by subclass factories, with CloudPooledFactory
 * routing each borrow and return back to regionCreation and regionPutback. A usable connection is
 * held in activeQueue by key, its key also sits in that source's indexes queue while it is idle,
 * and it moves to closeQueue once destroyed or evicted for lack of access. connectNo counts live
 * connections per source and is updated by PoolDogwatch's constructor and close through acquired.
 * A daemon timer retires connections past their age limit and closes queued ones that are not
 * borrowed, while open and close are the callers' entry points.
 */
package com.inet.xportal.pool;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CloudSmartPool<F extends PooledFactory<P>, P extends PoolDogwatch> implements ActivedConnection{

	protected static final Logger logger = LoggerFactory.getLogger(CloudSmartPool.class);

	/**
	 * One CloudPooledFactory per source name, created lazily by pool.
	 */
	private final ConcurrentHashMap<String, CloudPooledFactory<F, P>> connectionPool;

	/**
	 * Connections waiting to be closed, by key; there is no expiry, so entries leave only when the
	 * timer or closeAll removes and closes them.
	 */
	private final LoadingCache<String, P> closeQueue;

	/**
	 * Usable connections by key; an entry not read or written for milliseconds is evicted, and the
	 * removal listener hands it to expired. Guava also notifies on explicit invalidate, so
	 * regionDestroy's invalidate runs expired as well.
	 */
	private final LoadingCache<String, P> activeQueue;

	/**
	 * Per source, the keys of returned connections that are free for reuse; a key is claimed by
	 * removing it from the queue.
	 */
	private final ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> indexes;

	/**
	 * Live connection count per source, only changed through the synchronized acquired.
	 */
	private final ConcurrentHashMap<String, Integer> connectNo;

	private final long milliseconds;

	public CloudSmartPool(long milliseconds){

		connectionPool = new ConcurrentHashMap<>();
		connectNo = new ConcurrentHashMap<>();
		indexes = new ConcurrentHashMap<>();
		// Half the argument, passed with 15000 to CommonUtil.greaterThanDefault; the result is
		// both the access timeout and the maximum age checked by the timer.
		this.milliseconds = CommonUtil.greaterThanDefault((int)(milliseconds / 2), 15000);

		closeQueue = CacheBuilder.newBuilder().build(new CacheLoader<String, P>(){

			@Override
			public P load(String key)throws Exception{
				return CloudSmartPool.this.closeQueue.getIfPresent(key);
			}
		});

		activeQueue = CacheBuilder.newBuilder().expireAfterAccess(this.milliseconds, TimeUnit.MILLISECONDS).removalListener(notification -> expired((P)notification.getValue())).build(new CacheLoader<String, P>(){

			@Override
			public P load(String key)throws Exception{
				return CloudSmartPool.this.activeQueue.getIfPresent(key);
			}
		});

		// First run after 1 s, then every 5 s, on a daemon thread so that it does not keep the JVM
		// running.
		new Timer(true).schedule(new ScheduleDogWatcher(), 1000, 5000);
	}

	@Override
	public final synchronized int acquired(String source, int increase){
		int acquired = 0;
		if(!connectNo.containsKey(source)){
			connectNo.put(source, acquired);
		}else{
			acquired = connectNo.get(source);
		}
		if(increase != 0){
			acquired = Math.max((acquired + increase), 0);
			connectNo.put(source, acquired);
		}
		return acquired;
	}

	private int acquired(String source){
		return acquired(source, 0);
	}

	protected final CloudPooledFactory<F, P> factory(String source, Object... args){
		return new CloudPooledFactory<>(this, factoryBuilder(source, args));
	}

	/**
	 * The args only matter on the first call for a source; later calls return the stored wrapper
	 * whatever args they pass. The idle-key queue is created here too, so regionCreation can use
	 * it.
	 */
	protected final CloudPooledFactory<F, P> pool(String source, Object... args){
		synchronized(connectionPool){
			if(!connectionPool.containsKey(source) || null == connectionPool.get(source)){
				connectionPool.put(source, factory(source, args));
				if(!indexes.containsKey(source)){
					indexes.put(source, new ConcurrentLinkedQueue<>());
				}
			}
			return connectionPool.get(source);
		}
	}


	/**
	 * Moves every active connection to closeQueue through regionDestroy, then closes each queued
	 * one whether borrowed or not; a failure closing one connection is ignored and the loop
	 * continues.
	 */
	public void closeAll(){
		try{
			Collection<P> successes = activeQueue.asMap().values();
			Iterator<P> iterator = successes.iterator();
			while(iterator.hasNext()){
				P connection = iterator.next();
				regionDestroy(connection);
			}
		}catch(Throwable e){
		}

		try{
			Collection<P> failures = closeQueue.asMap().values();
			Iterator<P> iterator = failures.iterator();
			while(iterator.hasNext()){
				P connection = iterator.next();
				try{
					closeQueue.asMap().remove(connection.getKey()).close();
				}catch(Throwable e){
				}
			}
		}catch(Throwable e){
		}
	}

	protected abstract F factoryBuilder(String source, Object... args);

	/**
	 * <p>Open <code>connection</ code> from data source according to the entered arguments.</p>
	 *
	 * @param source representation of the data source to be searched
	 * @param args arguments to help in the process
	 * @return instance of the object containing the connection to the database.
	 * @throws Exception Exception when the instance has failed. See the <code>«cause»</ code> of the exception for more details.
	 */
	public final P open(String source, Object... args) throws Exception{
		// Retries for up to 5 seconds: a connection that reports itself closed is retired and
		// unborrowed so the timer can close it, and a null from the factory is also retried. When
		// time runs out it returns null instead of throwing.
		long start = System.currentTimeMillis();
		while(start + 5000 > System.currentTimeMillis()){
			PoolDogwatch connection = pool(source, args).borrowObject();
			if(null != connection){
				if(connection.isClose()){
					try{
						activeQueue.invalidate(connection.getKey());
					}catch(Throwable e){
					}
					connection.setBorrowed(false);
					closeQueue.put(connection.getKey(), (P)connection);
				}else{
					return (P)connection;
				}
			}
		}
		return null;
	}

	/**
	 * <p>Perform the return of the resource in the pool, when this is still available.</p>
	 *
	 * @param dogwatch reference to the database connection
	 */
	public final void close(P dogwatch){
		// Goes back to the pool of its config name; with no such pool, or if returning throws, the
		// connection is destroyed instead.
		if(null != dogwatch){
			try{
				if(connectionPool.containsKey(dogwatch.getConfigName())){
					connectionPool.get(dogwatch.getConfigName()).returnObject(dogwatch);
				}else{
					regionDestroy(dogwatch);
				}
			}catch(Throwable e){
				regionDestroy(dogwatch);
			}
		}
	}

	final P regionCreation(F factory){
		// Reuse is tried only when more than one live connection is counted, so with a count of 1
		// a new connection is always built. The idle queue's remove returns true for one caller
		// only, which keeps two threads from claiming the same key.
		if(indexes.containsKey(factory.getConfigName()) && acquired(factory.getConfigName()) > 1){
			for(String key : indexes.get(factory.getConfigName())){
				P result = activeQueue.getIfPresent(key);
				if(null != result && !result.isExpired() && !result.isBorrowed() && indexes.get(factory.getConfigName()).remove(key)){
					result.setBorrowed(true);
					return result;
				}
			}
		}
		// A null from the factory is registered nowhere and goes back to open, which tries again.
		PoolDogwatch connection = factory.connection(this);
		if(null != connection){
			connection.setBorrowed(true);
			activeQueue.put(connection.getKey(), (P)connection);
		}
		return (P)connection;
	}


	final void regionPutback(P connection){
		if(connection != null){
			if(!indexes.containsKey(connection.getConfigName())){
				indexes.put(connection.getConfigName(), new ConcurrentLinkedQueue<>());
			}
			// Unborrowed first, so a destroyed connection becomes eligible for closing by the
			// timer.
			connection.setBorrowed(false);
			if(!connection.isExpired()){
				indexes.get(connection.getConfigName()).add(connection.getKey());
			}else{
				regionDestroy(connection);
			}
		}
	}

	final void regionDestroy(P connection){
		if(connection != null){
			// Nothing is closed here; the timer closes it later, and while still borrowed it waits
			// in closeQueue until it is returned.
			connection.setExpired(true);
			try{
				activeQueue.invalidate(connection.getKey());
			}catch(Throwable e){
			}
			closeQueue.put(connection.getKey(), connection);
		}
	}

	/**
	 * Dropping the key from the idle queue keeps regionCreation from handing out an evicted
	 * connection.
	 */
	private void expired(P connection){
		if(connection != null){
			connection.setExpired(true);
			if(indexes.containsKey(connection.getConfigName())){
				indexes.get(connection.getConfigName()).remove(connection.getKey());
			}
			closeQueue.put(connection.getKey(), connection);
		}
	}

	final class ScheduleDogWatcher extends TimerTask{

		private ScheduleDogWatcher(){
		}

		@Override
		public void run(){
			try{
				Collection<P> successes = activeQueue.asMap().values();
				Iterator<P> iterator = successes.iterator();
				while(iterator.hasNext()){
					P connection = iterator.next();
					// Age counts from creation, not last use: with milliseconds at 30000, a
					// connection made at time t is destroyed on the first run at or after t +
					// 30000, even while borrowed.
					if(connection.timeoutExceeded(milliseconds)){
						regionDestroy(connection);
					}
				}
			}catch(Throwable e){
				logger.warn("ScheduleDogWatcher (activeQueue) fail.", e);
			}

			try{
				Collection<P> failures = closeQueue.asMap().values();
				Iterator<P> iterator = failures.iterator();
				while(iterator.hasNext()){
					P connection = iterator.next();
					// Borrowed ones are skipped; once returned, regionPutback finds them expired
					// and queues them again for a later run.
					if(null != connection && !connection.isBorrowed()){
						closeQueue.asMap().remove(connection.getKey()).close();
					}
				}
			}catch(Throwable e){
				logger.warn("ScheduleDogWatcher (closeQueue) fail.", e);
			}
		}
	}

}
