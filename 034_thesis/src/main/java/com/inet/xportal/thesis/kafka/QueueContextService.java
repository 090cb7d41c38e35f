/*
 * MSC service registered under the queue prefix name that builds one KafkaQueueConsummer and runs
 * it on a single-thread scheduler every 100 ms after a 100 ms delay. One thread means ticks never
 * overlap, and the close queued at stop runs after any running tick.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.web.annotation.MSCAnnotation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.msc.service.StopContext;

@MSCAnnotation( name = QueueProcessAbstraction.QUEUE_CONTEXT_PREFIX, business = QueueProcessAbstraction.class )
public class QueueContextService extends BizContextAbstraction<QueueProcessAbstraction, KafkaQueueConsummer>
{

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private KafkaQueueConsummer biz;

	/**
	 * The consumer is closed on the scheduler's own thread, after a running tick, and the shutdown
	 * cancels the later ticks.
	 */
	final protected void stopService( StopContext context )
	{
		if( biz != null )
		{
			executor.execute( biz::kafkaClose );
		}
		executor.shutdown();
	}

	@Override
	protected void bizCreate( List<String> topics, String serviceID, int inteval,
			Map<String, Class<QueueProcessAbstraction>> clazzes )
	{
		// The interval value becomes the consumer's poll timeout in milliseconds.
		biz = new KafkaQueueConsummer( serviceID, topics, inteval, clazzes );
		if( biz != null )
		{
			// At fixed rate, a tick longer than 100 ms delays the next one rather than running it
			// concurrently.
			executor.scheduleAtFixedRate( biz, 100, 100, TimeUnit.MILLISECONDS );
		}
	}

}
