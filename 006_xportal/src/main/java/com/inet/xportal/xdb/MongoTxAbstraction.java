package com.inet.xportal.xdb;

import com.inet.xportal.transaction.TxBase;
import com.mongodb.ReadConcern;
import com.mongodb.ReadPreference;
import com.mongodb.TransactionOptions;
import com.mongodb.WriteConcern;
import com.mongodb.client.ClientSession;

/**
 * Object xPortal Persistence of mongo db 
 *
 */
public abstract class MongoTxAbstraction implements TxBase {
	/**
	 * Transaction options: primary read preference, majority read and write concern
	 */
	private static TransactionOptions txnOptions = TransactionOptions.builder()
            .readPreference(ReadPreference.primary())
            .readConcern(ReadConcern.MAJORITY)
            .writeConcern(WriteConcern.MAJORITY)
            .build();

	public abstract ClientSession clientSession();

	protected abstract boolean selfClose();

	/**
	 * Starts a transaction only if none is active, so repeated calls join the current one. Start
	 * failures are ignored and the session is still returned.
	 */
	public ClientSession start() {
		if(this.clientSession() != null) {
			try { if(!this.clientSession().hasActiveTransaction()) {
				this.clientSession().startTransaction(txnOptions);
			}} catch (Exception clientSessionExp) {}
		}
		return this.clientSession();
	}

	/**
	 * MongoDB Transaction Commit 
	 */
	public void selfCommit() {
		// Commits only when a transaction is active. Exceptions from the driver are passed to the caller.
		if(this.clientSession() != null) {
			try { if(this.clientSession().hasActiveTransaction()) {
				this.clientSession().commitTransaction();
			}} catch (Exception clientSessionExp) { throw clientSessionExp; }
		}
	}

	/**
	 * MongoDB Transaction Commit
	 */
	@Override
	public void commit() {
		// When selfClose is false this does nothing, and the owner has to call selfCommit itself.
		if(this.selfClose()) {
			this.selfCommit();
		}
	}

	/**
	 * MongoDB Transaction Roll back
	 */
	public void selfRollback() {
		if(this.clientSession() != null) {
			try { if(this.clientSession().hasActiveTransaction()) {
				this.clientSession().abortTransaction();
			}} catch (Exception clientSessionExp) {}
		}
	}

	/**
	 * MongoDB Transaction Roll back
	 */		
	@Override
	public void rollback() {
		// When selfClose is false this does nothing, and the owner has to call selfRollback
		// itself.
		if(this.selfClose()) {
			this.selfRollback();
		}
	}

}
