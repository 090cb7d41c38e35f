/*
 * Manages message bundles in the message-bundle collection, keyed by language. Load, existence
 * check and removal each build the same language-equality query. init, from BeanInitiateInvoke,
 * ensures an index on language to serve those lookups.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.MessageBundle;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("MessageBundleBO")
public class MessageBundleBO extends MagicContentBO<MessageBundle> implements BeanInitiateInvoke {

	@Inject
	public MessageBundleBO(MagicContentBF magicContentBF) {
		super(magicContentBF, "message-bundle");
	}

	@Override
	public String add(MessageBundle obj) throws WebOSBOException {
		return super.add(obj, "language");
	}

	public MessageBundle languageLoad(String language) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("language").equal(language);
		return super.load((QueryImpl) query);
	}
	
	public boolean languageExisted(String language) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("language").equal(language);
		// Counts matches instead of loading a record, so true means at least one bundle with that
		// language is stored.
		return super.count((QueryImpl) query) > 0;
	}
	
	public void languageRemove(String language) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("language").equal(language);
		super.remove((QueryImpl) query);
	}

	@Override
	protected Class<MessageBundle> getClassConvetor() {
		return MessageBundle.class;
	}

	@Override
	public void init() {
		ensureIndex("language");
	}
}
