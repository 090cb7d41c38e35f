/*
 * Publishes a Serializable object as a JMS ObjectMessage to a queue, which is either named and
 * resolved against the web context or passed in directly. Each call opens its own connection and a
 * non-transacted, auto-acknowledged session from the injected factory. For a registered or given
 * queue it then creates a producer, starts the connection, sends one message and stops the
 * connection. Whichever of session, producer and connection were opened are closed afterwards. Any
 * failure, whether from JMS or not, is logged and rethrown as WebOSBOException.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.cache.MDBQueueManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.Serializable;

import javax.annotation.Resource;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 与message driven bean 配合使用的服务
 * 
 * 
 */
public abstract class MDBAbstractService {
    private final static Logger logger = LoggerFactory.getLogger( MDBAbstractService.class );

    /**
     * Injected from JNDI; both send methods need it set before they are called.
     */
    @Resource( mappedName = "java:/ConnectionFactory" )
    protected ConnectionFactory connectionFactory;

    /**
     * 发送 Serializable 对象到目标队列中
     * 
     * @param serialzableObject
     * @param queueName
     */
    protected void send( Serializable serialzableObject, String queueName )
            throws WebOSBOException {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        Connection connection = null;
        Session session = null;
        MessageProducer producer = null;
        try {
            connection = connectionFactory.createConnection();
            session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );

            // A name missing from the MDBQueueManager list is skipped silently. The connection and
            // session are still opened and closed, but nothing is sent and no error is raised.
            if ( MDBQueueManager.INSTANCE.queue().contains( queueName ) ) {

                // The destination name is the web context, a dot, then the queue name. For
                // example, a context of portal and a queue of mail gives portal.mail.
                String queueJndiName = WebContext.INSTANCE.cache().getWebContext() + "." + queueName;
                logger.debug( "Create queue {} ", queueJndiName );
                Queue queue = session.createQueue( queueJndiName );

                logger.debug( "Create queue producer" );
                producer = session.createProducer( queue );

                logger.debug( "Start sending message" );
                connection.start();

                ObjectMessage message = session.createObjectMessage( serialzableObject );
                producer.send( message );

                connection.stop();
            }
        }
        catch ( JMSException jmse ) {
            // JMS errors and every other Throwable are both wrapped and differ only in message
            // text, so callers need to handle only WebOSBOException.
            logger.error( "JMSException found at {} service!", queueName, jmse );
            throw new WebOSBOException( "JMSException", jmse );
        }
        catch ( Throwable t ) {
            logger.error( "Throwable found at {} service!", queueName, t );
            throw new WebOSBOException( "Throwable", t );
        }
        finally {
            // Each close has its own try. A failed close is logged as a warning, does not skip the
            // remaining closes, and does not replace the original exception.
            if ( session != null ) {
                try {
                    session.close();
                    session = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the session.", t );
                }
            }

            if ( producer != null ) {
                try {
                    producer.close();
                    producer = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the producer.", t );
                }
            }

            if ( connection != null ) {
                try {
                    connection.close();
                    connection = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the connection.", t );
                }
            }
        }
    }

    /**
     * Same flow as the name-based send but without the registered-queue check, so each call tries
     * to send to the given Queue.
     */
    protected void send( Serializable serialzableObject, Queue queue )
            throws WebOSBOException {
        Connection connection = null;
        Session session = null;
        MessageProducer producer = null;
        try {
            connection = connectionFactory.createConnection();
            session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );

            logger.debug( "Create queue producer" );
            producer = session.createProducer( queue );

            logger.debug( "Start sending message" );
            connection.start();

            ObjectMessage message = session.createObjectMessage( serialzableObject );
            producer.send( message );

            connection.stop();
        }
        catch ( JMSException jmse ) {
            logger.error( "JMSException found at {} queue!", queue, jmse );
            throw new WebOSBOException( "JMSException", jmse );
        }
        catch ( Throwable t ) {
            logger.error( "Throwable found at {} queue!", queue, t );
            throw new WebOSBOException( "Throwable", t );
        }
        finally {
            if ( session != null ) {
                try {
                    session.close();
                    session = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the session.", t );
                }
            }

            if ( producer != null ) {
                try {
                    producer.close();
                    producer = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the producer.", t );
                }
            }

            if ( connection != null ) {
                try {
                    connection.close();
                    connection = null;
                }
                catch ( Throwable t ) {
                    logger.warn( "Couldn't closed the connection.", t );
                }
            }
        }
    }
}
