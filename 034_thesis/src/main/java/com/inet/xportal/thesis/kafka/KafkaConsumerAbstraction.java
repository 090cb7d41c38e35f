/*
 * Runs as a repeatedly scheduled task. Each tick lazily connects a Kafka consumer, polls one batch
 * of string records, parses each non-empty value as JSON and hands it to every business bean
 * resolved from the web cache through the subclass's bizExecute. Connecting reads Kafka and
 * ZooKeeper hosts from CloudThesisConfig, makes sure the topics exist, then subscribes with the
 * service ID as group. A poll failure closes the consumer so the next tick reconnects from
 * scratch.
 */
package com.inet.xportal.thesis.kafka;

import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.admin.AdminUtils;
import kafka.admin.RackAwareMode;
import kafka.utils.ZKStringSerializer$;
import kafka.utils.ZkUtils;

import net.sf.json.JSONObject;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * single consummer of Kafka Queue.
 */
public abstract class KafkaConsumerAbstraction<T> implements Runnable
{

	protected final static Logger logger = LoggerFactory.getLogger( KafkaConsumerAbstraction.class );

	/**
	 * Null until kafkaInitiation succeeds, and reset to null by kafkaClose; null means the next
	 * tick tries to connect again.
	 */
	private KafkaConsumer<String, String> consumer;

	/**
	 * Only the class values are used, each resolved to a bean from the cache; the map is copied so
	 * later changes to the caller's map have no effect.
	 */
	private final Map<String, Class<T>> clazzes;

	private final String serviceID;

	private final List<String> topics;

	/**
	 * Passed to poll(long), so it is the poll timeout in milliseconds, not a record count.
	 */
	private final int numberRead;

	private final List<T> beans = new ArrayList<>();

	/**
	 * False while a batch is being dispatched; run does nothing while it is false.
	 */
	private boolean notProcessing = true;

	public KafkaConsumerAbstraction( String serviceID, List<String> topics, int numberRead,
			Map<String, Class<T>> clazzes )
	{
		this.clazzes = new HashMap<>( clazzes );
		this.topics = new ArrayList<>( topics );
		this.serviceID = serviceID;
		this.numberRead = numberRead;
	}

	/**
	 * Close errors are only logged, and the field is cleared either way so kafkaInitiation builds
	 * a new consumer next time.
	 */
	public final void kafkaClose()
	{
		if( consumer != null )
		{
			try
			{
				consumer.close();
			}
			catch( Throwable e )
			{
				logger.warn( "Kafka close fail.", e );
			}
			consumer = null;
		}
	}

	/**
	 * Returns true at once if a consumer already exists; returns false in web-deploy mode, when
	 * either host setting is empty, or when creation throws.
	 */
	private boolean kafkaInitiation()
	{
		if( consumer != null )
		{
			logger.debug( "kafkaInitiation is started!" );
			return true;
		}
		if( WebContext.INSTANCE.cache().isWebdeploy() )
		{
			return false;
		}
		try
		{

			final CloudThesisConfig config = WebContext.INSTANCE.cache().getBean( CloudThesisConfig.class );
			logger.debug( "kafkaHosts : {}", config.kafkaHosts() );
			logger.debug( "zookeeperHosts : {}", config.zookeeperHosts() );
			if( StringUtils.hasLength( config.zookeeperHosts() )//
					&& StringUtils.hasLength( config.kafkaHosts() ) )
			{

				// kafka topic creation
				topicExists( config.zookeeperHosts(), topics );

				Properties props = new Properties();
				props.put( "bootstrap.servers", config.kafkaHosts() );
				props.put( "value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer" );
				props.put( "key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer" );
				props.put( "acks", "all" );
				props.put( "retries", 3 );
				// The service ID is the consumer group, so consumers sharing one ID split the
				// topic partitions between them.
				props.put( "group.id", serviceID );
				consumer = new KafkaConsumer<>( props );
				consumer.subscribe( topics );

				logger.debug( "kafkaInitiation {} service is succesfully.", serviceID );
			}

		}
		catch( Exception e )
		{
			consumer = null;
			logger.warn( "Kafka queue intiated fail.", e );
		}

		return consumer != null;

	}

	/**
	 * Called once per bean for each parsed message, in bean order.
	 */
	abstract protected void bizExecute( T biz, JSONObject msg );

	@Override
	public void run()
	{
		if( notProcessing )
		{
			// With no classes configured the task never connects.
			if( clazzes.size() > 0 && kafkaInitiation() )
			{
				// Lookup repeats on every tick while no bean was found, so a bean cached later is
				// still picked up.
				if( beans.size() == 0 )
				{
					for( String id : clazzes.keySet() )
					{
						T bean = WebContext.INSTANCE.cache().getBean( clazzes.get( id ) );
						if( bean != null )
						{
							beans.add( bean );
						}
					}
				}

				logger.debug( "Read topics {}", topics );
				try
				{
					ConsumerRecords<String, String> records = consumer.poll( numberRead );
					logger.debug( "Topic count: {}", records.count() );
					if( records.count() > 0 )
					{
						notProcessing = false;
						Iterator<ConsumerRecord<String, String>> iterator = records.iterator();
						while( iterator.hasNext() )
						{
							ConsumerRecord<String, String> next = iterator.next();
							String msg = next.value();
							if( StringUtils.hasLength( msg ) )
							{
								logger.debug( "Message {} is delivered.", msg );
								try
								{
									// Non-JSON text throws here and is caught below, so one bad
									// record does not stop the rest of the batch.
									JSONObject json = JSONObject.fromObject( msg );
									for( T business : beans )
									{
										logger.debug( "Mesaage before process : {}", json );
										bizExecute( business, json );
									}
								}
								catch( Throwable e )
								{
									logger.warn( "Message {} deliveried fail", msg, e );
								}
							}
						}
					}
				}
				catch( Throwable e )
				{
					logger.warn( "Kafka poll fail.", e );
					// Dropping the consumer forces a fresh connect and subscribe on the next tick.
					kafkaClose();
				}
				// Reset even after a failed poll, so later ticks are not blocked.
				notProcessing = true;
			}
		}

	}

	/**
	 * Creates each missing topic with one partition and replication factor 1; errors are only
	 * logged, so the caller subscribes anyway.
	 */
	private void topicExists( String zookeeprHost, List<String> topics )
	{
		ZkClient zkClient = null;
		ZkUtils zkUtils = null;

		try
		{
			logger.debug( "zookeeperHosts : {}", zookeeprHost );
			if( StringUtils.hasLength( zookeeprHost ) )
			{

				// Session and connection timeouts are both 10000 ms.
				zkClient = new ZkClient( zookeeprHost, 10000, 10000, ZKStringSerializer$.MODULE$ );

				zkUtils = new ZkUtils( zkClient, new ZkConnection( zookeeprHost, 10000 ), false );
				for( String name : topics )
				{
					logger.info( "Topic {} is checking status with {}", name, zookeeprHost );
					if( !AdminUtils.topicExists( zkUtils, name ) )
					{
						logger.info( "Topic {} is creating...", name );
						AdminUtils.createTopic( zkUtils, name, 1, 1, new Properties(),
								RackAwareMode.Disabled$.MODULE$ );
					}
				}
			}
		}
		catch( Exception e )
		{
			logger.warn( "Kafka queue intiated fail.", e );
		}
		finally
		{
			if( zkUtils != null )
			{
				zkUtils.close();
			}
			if( zkClient != null )
			{
				zkClient.close();
			}
		}

	}

}
