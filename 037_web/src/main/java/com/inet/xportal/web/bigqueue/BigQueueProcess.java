/*
 * Runs background work through a disk-backed BigQueue whose entries are serialized QueueParams.
 * queue() appends an item and starts the dispatcher when no item is running. The dispatcher takes
 * items only while there is spare thread capacity and CPU. Each item runs on its own thread inside
 * a request scope. That run resolves the business bean, checks its per-class concurrency and
 * memory limits, executes it, and may enqueue a chained item. Items that are refused, or that
 * throw RequeueException, go back to the tail of the queue. Other failures are logged and dropped.
 */
package com.inet.xportal.web.bigqueue;

import com.bluejeans.common.bigqueue.BigQueue;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.bigqueue.exception.RequeueException;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.SystemMXUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.jboss.weld.context.bound.BoundRequestContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@Singleton
public class BigQueueProcess{
    
    private static final Logger log = LoggerFactory.getLogger( BigQueueProcess.class );
	
	/**
	 * Counts items handed to execution() whose run has not ended. The dispatcher loop stays alive
	 * while this is above 0, and queue() starts a new dispatcher only when it is 0 or less.
	 */
	private final AtomicInteger semaphore = new AtomicInteger(0 );
	/**
	 * Entries are raw byte arrays stored under SystemUtil.getHomePath() as bigqueue.dat, so every
	 * item passes through serialize and deserialize.
	 */
	private final BigQueue queue = new BigQueue(SystemUtil.getHomePath(), "bigqueue.dat");
	
	/**
	 * Maps each business class name to its number of runs currently holding a slot. Only classes
	 * whose concurrentNo() is above 0 ever get an entry.
	 */
	private final ConcurrentHashMap< String, AtomicInteger > restrictions = new ConcurrentHashMap< String, AtomicInteger >();

	/**
	 * The one dispatcher every start runs: its run() is synchronized, so a start made while it
	 * loops waits, then finds nothing left to take.
	 */
	private final QueueExecute dispatcher = new QueueExecute();

    public void init(){
    }

	/**
	 * This uses Java serialization, so the parameters and any chain process must be Serializable.
	 * Otherwise writeObject fails and the error is rethrown wrapped in Exception.
	 */
	private byte[] serialize( QueueParams params ) throws Exception{
		
		ObjectOutputStream obj = null;
		ByteArrayOutputStream bio = null;
		
		try{
		bio = new ByteArrayOutputStream();
		obj = new ObjectOutputStream( bio );
		obj.writeObject(params);
		
		return bio.toByteArray();
		}catch( Throwable e ){
			log.error( "serialize {} fail,", params, e );
			throw new Exception( e );
		}finally{
			IOUtils.closeQuietly( obj );
			IOUtils.closeQuietly( bio );
		}
	}
	
	/**
	 * A failure here reaches the dispatcher's catch, which logs it. The item has already been
	 * dequeued, so it is not put back.
	 */
	private QueueParams deserialize( byte[] data ) throws Exception{
		ObjectInputStream obj = null;
		ByteArrayInputStream bio = null;
		
		try{
			bio = new ByteArrayInputStream(data);
			obj = new ObjectInputStream( bio );
			
			return (QueueParams) obj.readObject();
		}catch( Throwable e ){
			log.error( "deserialize {} fail,", data, e );
			throw new Exception( e );
		}finally{
			IOUtils.closeQuietly( obj );
			IOUtils.closeQuietly( bio );
		}
	}

	public void queue(Class<? extends QueueBusiness> businessPolicy, Object... params) throws Exception{
		
		queue(businessPolicy, null, params );
	}
	
	public void queue(Class<? extends QueueBusiness> businessPolicy, ChainQueueProcess chainProcess, Object... params) throws Exception{

		log.debug( "Before Queue process {}.", businessPolicy );
		
		// The item is stored before the semaphore check, so a dispatcher that is still looping
		// finds it.
		queue.enqueue(
				serialize(new QueueParams(businessPolicy, chainProcess, params)));

		log.debug( "After Queue process {} count {}.", businessPolicy, semaphore.get() );

		// When semaphore is above 0, a dispatcher is still looping, because its loop runs while
		// semaphore > 0. Calling shutdown right after submit lets that one run finish and then
		// lets the executor's thread end.
		if (semaphore.get() <= 0) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.submit(dispatcher);
			executor.shutdown();
		}
	}

	public void close(){
		IOUtils.closeQuietly( queue );
	}
	
	class QueueExecute implements Runnable {
		@Override
		public synchronized void run() {

			// The loop continues while items wait or are still running, so the dispatcher only
			// ends after the last run finishes. It rechecks every 100 ms.
			while (queue.size() > 0 || semaphore.get() > 0) {
				
				// The cpuLoad value will be a double in the range 0.0-1.0
				int cpuSystemLoad = ((int) (100 * SystemMXUtil.getInstance().getProcessCpuLoad()));
				log.debug("Number of queue [" + queue.size() + "] processing [" + semaphore.get() + "[ cpuTime : {} and queu max {}", cpuSystemLoad,
						ConfigureLoader.INSTANCE.queueThreadNo());

				// The dispatcher holds off when the queue is empty, when the running count has
				// reached queueThreadNo, or when CPU load is at least 96. For example, with
				// queueThreadNo 4 and 4 items running, it sleeps and checks again; a load of 0.97
				// gives 97, which also waits.
				if (queue.size() <= 0 || semaphore.get() >= ConfigureLoader.INSTANCE.queueThreadNo() || cpuSystemLoad >= 96) {
					// Nothing to take or no capacity right now, wait a moment
					try {
						Thread.sleep( 100 );
					} catch (Throwable e) {
					}
					continue;
				}
				
				try{
					byte[] data = queue.dequeue();
					if( data != null && data.length > 0 ){
						// Each item gets a new BizExecute, and so its own request context lookup
						// and request map.
						BigQueueProcess.this.new BizExecute().execution( data, deserialize( data ) );
					}
				}catch( Throwable e ){
					log.warn( "Queue process fail.", e );
				}
			}
		}
	}
	
	class BizExecute{
		final BoundRequestContext scopeCtx = WebContext.INSTANCE.cache().getBean(BoundRequestContext.class);
		final Map<String, Object> request = new HashMap<String, Object>();

		BizExecute(){

		}
		
		/**
		 * The semaphore covers the whole run: a handed-off item gives it back when its business
		 * ends, any other item at the decrement below.
		 */
		public void execution( final byte[] data, final QueueParams params ){
			semaphore.incrementAndGet();
			// The original bytes are kept so that a requeue stores exactly the same entry without
			// serializing again.
			final byte[] refer = data;
			try {
				// An item with null parameters or a null class never runs and is released by the
				// decrement at the end of this method.
				if (params != null && params.getClzz() != null) {

					final String name = params.getClzz().getName();

					final ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.submit(() -> {

						try {
							WebContext.INSTANCE.scopeStart(scopeCtx, request);

							QueueBusiness policyBiz = WebContext.INSTANCE.cache().getBean(params.getClzz());
							if (policyBiz != null) {
								int concurrent = 0;
								if (policyBiz.concurrentNo() > 0) {
									// The count is raised before the check, so it includes this
									// run. For example, with concurrentNo 2 and two runs holding
									// slots, a third run raises it to 3, matchedCondition sees 2 <
									// 3, and the item is requeued with the count put back to 2.
									concurrent = restrictions.computeIfAbsent(name, k -> new AtomicInteger(0)).incrementAndGet();
								}
	
								if (matchedCondition(concurrent, policyBiz)) {

									// true while this run still holds a concurrency slot
									boolean flag = true;

									try {
										policyBiz.execute(params.getParams());
	
										// The slot is released right after execute and before the
										// chain step. Setting flag to false stops the catch blocks
										// from releasing it again if the chain step throws.
										if (policyBiz.concurrentNo() > 0) {
											restrictions.get(name).decrementAndGet();
											flag = false;
										}
										
										if( params.getChainProcess() != null ){
											QueueParams chainParams = params.getChainProcess().chainProcess( params.getParams() );
											
											if( chainParams != null ){
												// semaphore still counts this run here, so the
												// dispatcher is still looping and will take the
												// chained item.
												queue.enqueue(serialize(chainParams));
											}
										}
										
									} catch ( RequeueException e ){
										log.warn( "Business {} fail.", params.getClzz(), e);
										try {
											Thread.sleep( 100 );
										} catch (Throwable e1) {
										}	
										
										if (policyBiz.concurrentNo() > 0 && flag ) {
											restrictions.get(name).decrementAndGet();
											flag = false;
										}
										
										queue.enqueue( refer );
									} catch( Throwable e ){
										log.warn( "Business {} precess fail.", params.getClzz(), e);
										
										if (policyBiz.concurrentNo() > 0 && flag ) {
											restrictions.get(name).decrementAndGet();
											flag = false;
										}
									} 
								} else {
									
									try {
										Thread.sleep( 100 );
									} catch (Throwable e) {
									}

									// This undoes the increment made before the check, whether the
									// item was refused for concurrency or for memory.
									if (policyBiz.concurrentNo() > 0) {
										restrictions.get(name).decrementAndGet();
									}
									// Enqueue again
									queue.enqueue( refer );
								}
							}
						} catch (Throwable e) {
							// Failures in starting the scope or looking up the bean land here and
							// are logged; the item is not requeued.
							log.warn( "Business {} precess fail.", params.getClzz(), e);
						} finally {
							semaphore.decrementAndGet();
							WebContext.INSTANCE.scopeEnd(scopeCtx, request);
						}
					});
					executor.shutdown();
					// Returning skips the decrement below, because the worker thread releases the
					// semaphore when it finishes.
					return;
				}
			} catch (Throwable e) {
				// If handing off the item itself fails, the same bytes are requeued and the
				// semaphore is released by the next line.
				queue.enqueue( data );
			}
			semaphore.decrementAndGet();
		}
	}
	
	/**
	 * The item passes when concurrentNo() is 0 or less, or the count is within it, and when
	 * expectedMemMb() is 0 or less, or memory is strictly greater. For example, expecting 512 MB
	 * with exactly 512 available fails.
	 */
	private boolean matchedCondition( int concurrentNo,  QueueBusiness bizPolicy ){
		if( bizPolicy.concurrentNo() > 0 && bizPolicy.concurrentNo() < concurrentNo ){
			log.debug( "concurrentNo {} < {}", bizPolicy.concurrentNo() , concurrentNo );
			return false;
		}
		
		if( bizPolicy.expectedMemMb() > 0 && availableMb() <= bizPolicy.expectedMemMb() ){
			log.debug( "available memory {} is not qualified with memory {} requested", availableMb(), bizPolicy.expectedMemMb() );
			return false;
		}
		return true;
	}
	
	private int availableMb(){
		// The presumed free bytes are turned into whole megabytes by integer division; for
		// example, 1.5 GiB gives 1536.
		return (int) ( SystemMXUtil.getInstance().getProcessPresumableFreeMemory() / ( 1024 * 1024 ) );
	}
}
