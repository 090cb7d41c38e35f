/*
 * Keeps, per state container, a map from connection config name to one MongoDB transaction
 * wrapper, so each config has at most one session at a time. aquireTx and tx create that session
 * on demand. selfCommit and selfRollback apply to every tracked transaction. When a connection is
 * closed, its session is removed and closed before the connection goes back to the pool manager.
 */
package com.inet.xportal.xdb;

import com.inet.xportal.connection.StateContainer;
import com.inet.xportal.transaction.TxBase;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.mongodb.client.ClientSession;

import java.util.concurrent.ConcurrentHashMap;

public abstract class MongoStateAbstraction<S extends BaseDB>
		extends StateContainer<DbConnectionImpl, BaseDBStore<S>, ClientSession> {
	/**
	 * MongoDbTx Tranaction map
	 */
	protected ConcurrentHashMap<String, MongoTxAbstraction> tx;

	protected abstract boolean requestTx();
	
	public MongoStateAbstraction() {
		super();
        this.tx = new ConcurrentHashMap<String, MongoTxAbstraction>();
	}

	/**
	 * Locked on the map so the check and the put happen as one step; an existing entry is reused
	 * and a transaction started if none is active, a new one is made only when requestTx() is
	 * true, otherwise null is returned.
	 */
	public ClientSession aquireTx(DbConnectionImpl connection) {
		synchronized(this.tx) {
		if(this.tx.containsKey(connection.getConfigName())) {
			MongoTxAbstraction mtx = this.tx.get(connection.getConfigName());
			return mtx.start();
		}

		if(requestTx()) {
			this.tx.put(connection.getConfigName(), new MongoDBTx(connection.startSession(), selfClose()));
			return this.tx.get(connection.getConfigName()).start();
		}
		return null;
		}
	}

	@Override
	public TxBase tx(DbConnectionImpl connection) {
		// Unlike aquireTx, this always creates the session regardless of requestTx() and does not
		// start a transaction on it.
		synchronized(this.tx) {
			if(!this.tx.containsKey(connection.getConfigName())) {
				this.tx.put(connection.getConfigName(), new MongoDBTx(connection.startSession(), selfClose()));
			}
			return this.tx.get(connection.getConfigName());
		}
	}

	/**
	 * This Method Call self commit in Mongo Transaction
	 */
	public void selfCommit() {
		// One failing commit does not stop the remaining transactions; the first failure is
		// passed to the caller once all have been tried.
		RuntimeException failure = null;
		for(MongoTxAbstraction mtx : this.tx.values()) {
			try { mtx.selfCommit(); } catch (RuntimeException ex) { if(failure == null) {failure = ex;} }
		}
		if(failure != null) {throw failure;}
	}

	/**
	 * This Method Call self rollback in Mongo Transaction
	 */		
	public void selfRollback() {
		// Each rollback failure is swallowed, so every tracked transaction is still tried.
		for(MongoTxAbstraction mtx : this.tx.values()) {
			try { mtx.selfRollback(); } catch (Throwable ex) {}
		}
	}

	@Override
	protected String cluster(BaseDBStore<S> store) {
		return store.clusterName();
	}

	@Override
	protected DbConnectionImpl createInstance(BaseDBStore<S> store) throws Exception {
		return store.mongoDbOpen();
	}

	@Override
	protected String closeInstance(DbConnectionImpl instance) {
		return close(instance, false);
	}

	private String close(DbConnectionImpl instance, boolean expired) {
		if(instance != null) {
			String config = instance.getConfigName();
			if(this.tx.containsKey(config)) {
				// The entry is removed before its session closes, so a later aquireTx or tx for
				// the same config opens a fresh session.
				try { MongoTxAbstraction mtx = this.tx.remove(config);
				ClientSession session = mtx.clientSession();
				if(session != null) {session.close();}	
				} catch (Throwable ex) {}
			}
			if(expired) {instance.setExpired(true);}
			MongoPoolManager.INSTANCE.close(instance);
			// Returns the closed connection's config name, or an empty string when the instance is
			// null.
			return config;
		}
		return "";
	}

}
