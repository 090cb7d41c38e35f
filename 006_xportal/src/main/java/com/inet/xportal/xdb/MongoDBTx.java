/*
 * Wraps one driver ClientSession as a transaction; the selfClose flag, fixed at construction,
 * decides whether commit and rollback act on it.
 */
package com.inet.xportal.xdb;

import com.mongodb.client.ClientSession;

public final class MongoDBTx extends MongoTxAbstraction {

	private final ClientSession session;
	private final boolean selfClose;
	
	public MongoDBTx(ClientSession session, boolean selfClose) {
		this.session = session;
		this.selfClose = selfClose;
	}
	
	@Override
	protected boolean selfClose() {
		return selfClose;
	}

	@Override
	public ClientSession clientSession() {
		return session;
	}

}
