/*
 * Caches SMTP account settings by account name in a named local cache, and turns a cached entry
 * into a new SmtpConfigure.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.nosql.web.data.SmtpFactoryDTO;
import com.inet.xportal.nosql.web.model.SmtpConfigure;
import com.inet.xportal.web.cache.LocalCacheManager;

public enum MailFactoryManager {
	
	INSTANCE;
	
	private final MailFactoryCache instance = new MailFactoryCache();
	
	public MailFactoryCache factory() {
		return instance;
	}
	
	/**
	 * Returns null when the account is not cached; otherwise it copies the password, server and
	 * TLS port into a new SmtpConfigure, so changing the result leaves the cached entry alone.
	 */
	public SmtpConfigure factory(String smtpAccount) {
		SmtpConfigure configure = null;
		if(this.factory().contains(smtpAccount)) {
			SmtpFactoryDTO smtpFactory = this.factory().getItem(smtpAccount);
			configure = new SmtpConfigure();
			configure.setSmtpAccount(smtpAccount);
			configure.setSmtpPassword(smtpFactory.getSmtpPassword());
			configure.setSmtpServer(smtpFactory.getSmtpServer());
			configure.setTlsPort(smtpFactory.getTlsPort());
		}
		return configure;
	}

	public class MailFactoryCache extends LocalCacheManager<SmtpFactoryDTO> {
		
		private MailFactoryCache() {
			super("smtp-factories", 1440L);
		}
		
	}
}
