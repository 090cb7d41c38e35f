/*
 * Consumer for queue processors: each processor first checks through matched whether a message is
 * meant for it and only then gets messageDelivery, with exceptions from either call logged per
 * processor.
 */
package com.inet.xportal.thesis.kafka;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * single consummer of Kafka Queue.
 */
public class KafkaQueueConsummer extends KafkaConsumerAbstraction<QueueProcessAbstraction>
{

	public KafkaQueueConsummer( String serviceID, List<String> topics, int numberRead,
			Map<String, Class<QueueProcessAbstraction>> clazzes )
	{
		super( serviceID, topics, numberRead, clazzes );
	}

	@Override
	protected void bizExecute( QueueProcessAbstraction biz, JSONObject msg )
	{
		try
		{
			if( biz.matched( msg ) )
			{
				biz.messageDelivery( msg );
			}
		}
		catch( Throwable e )
		{
			logger.warn( "Queue message {} is processed fail.", msg, e );
		}
	}

}
