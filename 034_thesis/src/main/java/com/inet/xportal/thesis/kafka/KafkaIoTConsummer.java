/*
 * Consumer for IoT processors: a message goes to a processor's message method, with null as its
 * second argument, only if IoTContextService.messageValid accepts it, and a processor failure is
 * logged so the other processors still run.
 */
package com.inet.xportal.thesis.kafka;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * single consummer of Kafka Queue.
 */
public class KafkaIoTConsummer extends KafkaConsumerAbstraction<IoTProcessAbstraction>
{

	public KafkaIoTConsummer( String serviceID, List<String> topics, int numberRead,
			Map<String, Class<IoTProcessAbstraction>> clazzes )
	{
		super( serviceID, topics, numberRead, clazzes );
	}

	@Override
	protected void bizExecute( IoTProcessAbstraction biz, JSONObject msg )
	{
		if( IoTContextService.messageValid( msg ) )
		{
			try
			{
				biz.message( msg, null );
			}
			catch( Throwable e )
			{
				logger.warn( "IoT Message {} is processed fail.", msg, e );
			}
		}
	}

}
