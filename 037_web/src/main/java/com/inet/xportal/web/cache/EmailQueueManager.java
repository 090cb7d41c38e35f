package com.inet.xportal.web.cache;

import com.inet.xportal.web.bo.JavaMailBO;
import com.inet.xportal.web.bo.SMTPMailService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single shared instance. A queued message is stored in LevelDB under a generated key, and its
 * sender is stored under the same key with "sender" appended.
 */
public enum EmailQueueManager
{
	INSTANCE;
	
	private static final Logger logger = LoggerFactory.getLogger(EmailQueueManager.class);

	/**
	 * @param key {@link EmailQueueManager#queue(byte[], String)}
	 * @throws Exception mail exceptions
	 */
	public void send(String key) throws Exception
	{
		byte[] data = null;
		try
		{
			data = LevelDBManager.INSTANCE.read(key);
			// A missing or zero-length body means nothing is sent and no error is raised. The
			// entries are still deleted afterwards.
			if(data != null && data.length > 0)
			{
				byte[] senderArray = LevelDBManager.INSTANCE.read(key + "sender");
				if(senderArray != null && senderArray.length > 0)
				{
					WebContext.INSTANCE.cache().getBean(JavaMailBO.class).send(data, new String(senderArray));
				}
				else
				{
					// An empty stored sender is passed on as an empty string.
					WebContext.INSTANCE.cache().getBean(JavaMailBO.class).send(data, "");
				}
			}
		}
		catch (Throwable e)
		{
			logger.warn("Send email {} fail.", key, e);
			throw e;
		}
		finally
		{
			// Both entries are deleted whether sending succeeded or threw, so a failed message
			// cannot be sent again with the same key.
			LevelDBManager.INSTANCE.delete(key);
			LevelDBManager.INSTANCE.delete(key + "sender"); // NOSONAR
		}
	}
	
	/**
	 * Queue {@link MimeMessage} content
	 * 
	 * @param smtpMailBO smtpMailBO
	 * @param sender sender email address
	 * @param attachments attachments
	 * @param mails mails
	 * @return {@link EmailQueueManager#send(String)} id
	 * @throws Exception SMTP exceptions
	 */
	public String queue(SMTPMailService smtpMailBO, String sender, Map<String, File> attachments, String... mails) throws Exception
	{
		return queue(smtpMailBO.getBytes(attachments, mails), sender);
	}

	/**
	 * Queue {@link MimeMessage} content
	 * 
	 * @param msg {@link MimeMessage} content
	 * @param sender sender email address
	 * @return {@link EmailQueueManager#send(String)} id
	 * @throws Exception if the message cannot be written or queued
	 */
	public String queue(MimeMessage msg, String sender) throws Exception
	{
		// Returns an empty string, and stores nothing, when the message is null or writes no
		// bytes.
		String ret = "";
		if(msg != null)
		{
			final ByteArrayOutputStream emailBuffer = new ByteArrayOutputStream();
			try
			{
				msg.writeTo(emailBuffer);
				if(emailBuffer != null && emailBuffer.size() > 0)
				{
					ret = queue(emailBuffer.toByteArray(), sender);
				}
			}
			catch (Throwable e)
			{
				logger.warn("Queue email {} fail.", msg, e);
				throw e;
			}
			finally
			{
				IOUtils.closeQuietly(emailBuffer);
			}
		}
		return ret;
	}

	/**
	 * Queue serialized {@link MimeMessage} content
	 * 
	 * @param msg serialized {@link MimeMessage} content
	 * @param sender sender email address
	 * @return {@link EmailQueueManager#send(String)} id
	 * @throws Exception if the message cannot be queued
	 */
	@SuppressWarnings("nls")
	public String queue(byte[] msg, String sender) throws Exception
	{
		String ret = "";
		if(msg != null && msg.length > 0)
		{
			ret = StringUUID.uniqueToken();
			LevelDBManager.INSTANCE.write(ret, msg);
			if(StringUtils.hasLength(sender))
			{
				LevelDBManager.INSTANCE.write(ret + "sender", sender.getBytes());
			}
			else
			{
				// The sender entry is always written, even when empty, so every stored body has
				// its companion key.
				LevelDBManager.INSTANCE.write(ret + "sender", new byte[0]);
			}
		}
		logger.warn("Queue key {}", ret);
		return ret;
	}
}
