package com.inet.xportal.web.smtp;

import java.util.Properties;

import javax.mail.Session;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for session.
 *
 */
public class SessionFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(SessionFactory.class);
	
	/**
	 * smtp host
	 */
	private final String smtpHostServer;

	/**
	 * the account of smtp server.
	 */
	private final String account;

	/**
	 * the password of account.
	 */
	private final String password;
	/**
	 * TLS port usually is 25;
	 */
	private final int tlsPort;
	/**
	 * SSL port usually is 465;
	 */
	private final int sslPort;
	/**
	 * SMTP port usually is 25;
	 */
	private final int smtpPort;

	/**
	 * construct without account, so that no session is created.
	 * 
	 * @param smtpHostServer smtp host
	 */
	public SessionFactory(String smtpHostServer) {
		// An empty account makes getSession return null.
		this(smtpHostServer, "", "", 0);
	}

	/**
	 * Construct with tls authentication
	 * 
	 * @param smtpHostServer smtp host
	 * @param account sender's email address
	 * @param password sender's password
	 * @param tlsPort TLS port usually is 25
	 */
	public SessionFactory(String smtpHostServer, String account, String password, int tlsPort) {
		this.smtpHostServer = smtpHostServer;
		this.account = account;
		this.password = password;
		this.tlsPort = tlsPort;
		// Each constructor zeroes the ports of the other mode, so the constructor used decides
		// which session getSession builds.
		this.sslPort = 0;
		this.smtpPort = 0;
	}

	/**
	 * Construct with ssl authentication
	 * 
	 * @param smtpHostServer smtp host
	 * @param account sender's email address
	 * @param password sender's password
	 * @param sslPort SSL port usually is 465.
	 * @param smtpPort SMTP port usually is 25.
	 */
	public SessionFactory(String smtpHostServer, String account, String password, int sslPort, int smtpPort) {
		this.smtpHostServer = smtpHostServer;
		this.account = account;
		this.password = password;
		this.sslPort = sslPort;
		this.smtpPort = smtpPort;
		this.tlsPort = 0;
	}

	/**
	 * get session with the configured authentication.
	 * 
	 * @return the session, or null if no account or port is configured.
	 */
	public Session getSession() {
		// TLS wins whenever tlsPort is positive. SSL needs both ports positive, e.g. 465 and 25.
		// Anything else, or an empty account, returns null.
		if (StringUtils.hasLength(account)) {
			if (tlsPort > 0) {
				return getSession(smtpHostServer,account, password, tlsPort) ;
			} else if (sslPort > 0 && smtpPort > 0) {
				return getSession(smtpHostServer,account, password, sslPort, smtpPort);
			}
		}
		return null;
	}
	/**
	 * tls session. Configuration for SMTP authentication: <br>
	 * <a href="https://support.google.com/a/answer/176600?hl=en">google gmail</a><br>
	 * 
	 * smtpHostServer usually is smtp.gmail.com.<br>
	 * password of the sender.<br>
	 * tlsPort usually is 25 with StartTLS. <br>
	 * @param smtpHostServer smtp host
	 * @param account sender's email address
	 * @param password sender's password
	 */
	private Session getSession(String smtpHostServer,final String account,final String password, int tlsPort) {
		Properties properties = new Properties(System.getProperties());
		properties.put("mail.smtp.host", smtpHostServer);
		properties.put("mail.smtp.port", String.format("%d", tlsPort));
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.starttls.enable", "true");
		Session  session = null;
		try {
			logger.info("getSession from account {} of {} server",account,smtpHostServer);
			// Session.getInstance does not connect, so wrong credentials surface only when mail is
			// sent. The authenticator hands over account and password when the server asks. The
			// catch covers only session creation, and the error is logged and rethrown.
			session = Session.getInstance(properties, new javax.mail.Authenticator() {
				protected javax.mail.PasswordAuthentication getPasswordAuthentication() {
					return new javax.mail.PasswordAuthentication(account, password);
				}
			});
		}catch(Throwable e){
			logger.error("Account "+account+" authenticated from {} server fail.",smtpHostServer,e);
			throw e;
		}
		return session;
	}
	
	 /**
     * ssl session. Configuration for SMTP authentication: <br>
     * <a href="https://support.google.com/a/answer/176600?hl=en">google gmail</a><br>
     * smtpHostServer usually is smtp.gmail.com.<br>
     * password of the sender.<br>
     * sslPort usually is 465. <br>
     * smtpport usually is 25. <br>
     * 
     * @param smtpHostServer smtp host
     * @param account sender's email address
     * @param password sender's password
     */
    public Session getSession(String smtpHostServer, final String account,final String password, int sslPort, int smtpport){
        Properties properties = new Properties(System.getProperties());
        properties.put("mail.smtp.host", smtpHostServer);
        // The SSL socket factory opens its connection on sslPort. With sslPort 465 and smtpport
        // 25, socketFactory.port is "465" and mail.smtp.port is "25".
        properties.put("mail.smtp.socketFactory.port", String.format("%d", sslPort));
        properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", String.format("%d", smtpport));

        Session  session = null;
        try {
        	logger.info("getSession from account {} of {} server",account,smtpHostServer);
	        session = Session.getInstance(properties,
	                new javax.mail.Authenticator() {
	                    protected javax.mail.PasswordAuthentication getPasswordAuthentication() {
	                        return new javax.mail.PasswordAuthentication(account,
	                                password);
	                    }
	                });
        }catch(Throwable e){
        	logger.error("Account "+account+" authenticated from {} server fail.",smtpHostServer,e);
        	throw e;
        }
        return session;
    }

}
