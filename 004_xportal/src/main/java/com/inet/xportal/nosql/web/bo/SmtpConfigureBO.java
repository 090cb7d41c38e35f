/*
 * Keeps SMTP account settings in "icloudplatform-smtp-configure" and turns them into
 * SessionFactory objects for sending mail, caching each config in MailFactoryManager by account.
 * add stores the settings, clears this node's cache and sends the change to the cluster. On
 * receipt, broadcast empties the whole cache, so the next factory call reloads from the store.
 * Passwords are encrypted before saving and decrypted only when a SessionFactory is built.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.MailFactoryManager;
import com.inet.xportal.nosql.web.data.SmtpFactoryDTO;
import com.inet.xportal.nosql.web.model.SmtpConfigure;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.owasp.TrippleDesManager;
import com.inet.xportal.web.smtp.SessionFactory;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * @Title : SmtpConfigureBO.java
 * @Package : com.inet.xportal.nosql.web.bo
 */
@Named("SmtpConfigureBO")
public class SmtpConfigureBO extends MagicContentBO<SmtpConfigure> implements BeanInitiateInvoke, BroadcastInvoke {

	@Inject
	protected SmtpConfigureBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-smtp-configure");
	}

	/**
	 * Add the smtp configure information
	 * 
	 * @param smtpServer
	 * @param smtpAccount
	 * @param smtpPassword
	 * @param tlsPort
	 */
	public void add(String smtpServer, String smtpAccount, String smtpPassword, int tlsPort) {
		// Records are matched by smtpAccount, so calling add again for the same account rewrites
		// server, password and port on that record.
		Query query = (Query) new QueryImpl().field("smtpAccount").equal(smtpAccount);
		UpdateImpl update = new UpdateImpl();
		// The password is stored encrypted through TrippleDesManager with a null first argument.
		// factory decrypts it with the same call shape.
		update.set("smtpServer", smtpServer).set("smtpAccount", smtpAccount)
				.set("smtpPassword", TrippleDesManager.INSTANCE.secure().encrypt(null, smtpPassword))
				.set("tlsPort", tlsPort);
		super.update(update, (QueryImpl) query, true);
		logger.debug("Add address {}", query);
		SmtpFactoryDTO smtpFactoryDTO = new SmtpFactoryDTO();
		smtpFactoryDTO.setSmtpAccount(smtpAccount);
		// Broadcast message
		broadcast(smtpFactoryDTO);
		// The local broadcast call already cleared this node. The same DTO is also handed to
		// MessageBroadcaster, tagged with this class, for the other nodes.
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(SmtpConfigureBO.class, smtpFactoryDTO));
	}

	/**
	 * Search the SessionFactory object by account
	 * 
	 * @param account
	 * @return
	 */
	public SessionFactory factory(String account) {
		// A cached config is used only if it passes verify. Otherwise it is reloaded by account
		// and, when found, put back in the cache.
		SmtpConfigure smtpConfigure = MailFactoryManager.INSTANCE.factory(account);
		if (smtpConfigure == null || !smtpConfigure.verify()) {
			Query query = (Query) new QueryImpl().field("smtpAccount").equal(account);
			// Reload the config information from the store
			smtpConfigure = super.load((QueryImpl) query);
			logger.info("Send email from {} found {}", query, smtpConfigure);
			if (smtpConfigure != null) {
				MailFactoryManager.INSTANCE.factory().setItem(account, smtpConfigure);
			}
		}
		// Returns null when no config exists or its server is empty, so callers must handle a null
		// factory.
		if (smtpConfigure == null || !StringUtils.hasLength(smtpConfigure.getSmtpServer())) {
			return null;
		}
		return new SessionFactory(smtpConfigure.getSmtpServer(), smtpConfigure.getSmtpAccount(),
				TrippleDesManager.INSTANCE.secure().decrypt(null, smtpConfigure.getSmtpPassword()),
				smtpConfigure.getTlsPort());
	}

	@Override
	public void init() {
		super.ensureIndex("smtpAccount");
	}

	@Override
	protected Class<SmtpConfigure> getClassConvetor() {
		return SmtpConfigure.class;
	}

	@Override
	public void broadcast(Object data) {
		// Any SmtpFactoryDTO clears every cached config, not just the named account. Other
		// payloads are ignored.
		if (data == null || !(data instanceof SmtpFactoryDTO)) {
			return;
		}
		MailFactoryManager.INSTANCE.factory().removeAll();
	}
}
