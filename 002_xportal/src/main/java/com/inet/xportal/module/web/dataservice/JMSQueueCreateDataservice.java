/*
 * A web data service that finds every class carrying the MessageDriven annotation in the deployed
 * application and asks the JBoss management layer to create a JMS queue for each destination
 * property. It first reads the JBoss management username and password from the cloud config,
 * decrypting the password with the configured key, and then passes both to JMSQueueCommand for
 * each queue. The result is a JSON message: SUCCESS, MANAGEMENT FAIL, or the message of an error
 * that ended the run.
 */
package com.inet.xportal.module.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.CommandResult;
import com.inet.xportal.module.web.management.JMSQueueCommand;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposed as bean cloudjmscreate at URI cloud/jms/create, only to callers holding the
 * $cloud_deployer role, with the result sent as json-xstream.
 */
@Named("cloudjmscreate")
@XPortalDataService(roles = "$cloud_deployer", description = "Service restart")
@XPortalPageRequest(uri = "cloud/jms/create", result = "json-xstream")
public class JMSQueueCreateDataservice extends DataServiceMarker {

	private final static Logger logger = LoggerFactory.getLogger(JMSQueueCreateDataservice.class);
	
	@Inject
	private CloudServiceConfigBO cloudCfgBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		try {
			//Create a JMS queue for each message-driven bean destination
			final HashMap<String, ?> entities = AnnotationUtil.classFinder(
					AnnotationUtil.scanWebURL(action.getServletContext()), new String[] {MessageDriven.class.getName()});
			// With no message-driven classes found, nothing is created and the method still
			// returns SUCCESS.
			if (!CollectionUtils.isEmpty(entities)) {
				final String[] jbossMngm = getJbossMngm();
				if (jbossMngm == null)
					return new ObjectWebDataservice("MANAGEMENT FAIL");
				
				for (final String eClass: entities.keySet()) {
					// Shiro's forName throws an unchecked exception for a class it cannot load;
					// the outer catch then ends the whole loop and returns that message.
					final Class entityClass = ClassUtils.forName(eClass);
					if (entityClass.isAnnotationPresent(MessageDriven.class)) {
						logger.debug("Queue class {}", eClass);
						final MessageDriven msgannotation = (MessageDriven) entityClass.getAnnotation(MessageDriven.class);
						final ActivationConfigProperty[] configProperties = msgannotation.activationConfig();
						for (final ActivationConfigProperty configProperty: configProperties) {
							logger.debug("Property {}", configProperty.propertyName());
							// Only the activation property named destination, in any letter case,
							// leads to a queue.
							if ("destination".equalsIgnoreCase(configProperty.propertyName())) {
								try {
									// Both names are prefixed with the web context. For context
									// "portal", bean name "OrderMDB" and destination
									// "queue/orders", the queue is named "portal.OrderMDB" with
									// address "portal/queue/orders".
									final CommandResult cmdResult = new JMSQueueCommand().queueCreate(WebContext.INSTANCE.cache().getWebContext() + "." + msgannotation.name(), 
											WebContext.INSTANCE.cache().getWebContext() + "/" + configProperty.propertyValue(), jbossMngm[0], jbossMngm[1]);
									logger.debug("Result {}", cmdResult);
								} catch (Throwable  e) {
									logger.warn("Queue {} could not created.", configProperty.propertyValue(), e);
								}
							}
						}
					}
				}
			}
				
		} catch (Throwable t) {
			// Any other error becomes the response text rather than propagating to the caller.
			return new ObjectWebDataservice(t.getMessage());
		}
		
		return new ObjectWebDataservice("SUCCESS");
	}
	
	/**
	 * Returns the username at index 0 and the password at index 1. The password is decrypted with
	 * triple DES only when it is non-empty. If decryption fails, the warning is logged and the
	 * value read from the config is returned unchanged.
	 */
	private String[] getJbossMngm() {
		final String jBossUsername = cloudCfgBO.getJBossUsername();
		String jBossPassword = cloudCfgBO.getJBossPassword();
		if (StringUtils.hasLength(jBossPassword)) {
			try {
				// The cipher array holds the Cipher at index 0 and its SecretKey at index 1, both
				// built from the configured encryption key.
				final Object[] cipher = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini()
						.getEncryptionKey(null));
				jBossPassword = TrippleDesUtil.decrypt((Cipher)cipher[0], (SecretKey)cipher[1], jBossPassword);
			} catch (Exception e) {
				logger.warn("Jboss management config fail.", e); 
			}
		}
		
		return new String[] {
			jBossUsername, jBossPassword	
		};
	}

}
