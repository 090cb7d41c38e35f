/*
 * Base for queue processors: subclasses pick messages with matched and handle them in
 * messageDelivery, and can publish to this node's own queue topic with queueMessage. Publishing
 * builds a producer from properties fixed at construction, blocks until the send is acknowledged,
 * and always closes the producer, wrapping any failure in WebOSBOException.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueueProcessAbstraction
{

	public static final String QUEUE_CONTEXT_PREFIX = "kafka-local-queue";

	protected final static Logger logger = LoggerFactory.getLogger( QueueProcessAbstraction.class );

	/**
	 * Built once in the constructor and shared by every producer that queueMessage creates.
	 */
	private final Properties props = new Properties();

	protected CloudThesisConfig config;

	protected QueueProcessAbstraction( CloudThesisConfig config )
	{
		props.put( "bootstrap.servers", config.kafkaHosts() );
		props.put( "acks", "all" );
		props.put( "retries", 3 );
		this.config = config;
	}

	public abstract boolean matched( JSONObject msg );

	public abstract void messageDelivery( JSONObject msg );

	final protected void queueMessage( String message ) throws WebOSBOException
	{
		// The topic is the queue prefix followed directly by this host's address, so each node
		// publishes to its own topic.
		String topic = QueueProcessAbstraction.QUEUE_CONTEXT_PREFIX + WebContext.INSTANCE.hostAddress();
		KafkaProducer<String, String> stringProducer = null;
		try
		{
			logger.debug( "queueMessage {} with message {}", topic, message );
			stringProducer = new KafkaProducer<>( props, new StringSerializer(), new StringSerializer() );
			// Waiting on the future turns a failed send into an exception here instead of losing
			// it.
			stringProducer.send( new ProducerRecord<String, String>( topic, message ) ).get();

		}
		catch( Throwable e )
		{
			throw new WebOSBOException( "Couldn't sent message to " + topic + " topic", e );
		}
		finally
		{
			if( stringProducer != null )
			{
				stringProducer.close();
			}
		}

	}

}
