/*
 * Builds one MagicContentDBImpl per scope from the injected bound request context and the config
 * document and replication list last given to setConfig.
 */
package com.inet.xportal.nosql.web.bf;

import com.inet.xportal.nosql.web.impl.MagicContentDBImpl;
import com.inet.xportal.xdb.persistence.JSONDB;

import java.util.List;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;
import org.jboss.weld.context.bound.BoundRequestContext;

@Named
@Default
public class MagicFileServerBF extends FileServerAbstractBF<JSONDB, MagicContentDBImpl> {

	private Document config;

	private List<Document> replication;

	@Inject
	private BoundRequestContext scopeCtx;

	@Override
	protected MagicContentDBImpl getDB(String scope) {
		return new MagicContentDBImpl(scopeCtx, config, replication, scope);
	}

	/**
	 * Must run before getDB is used, because getDB passes whatever config and replication hold at
	 * that moment, and both fields start as null.
	 */
	public void setConfig(Document config, List<Document> replication) {
		this.config = config;
		this.replication = replication;
	}

}
