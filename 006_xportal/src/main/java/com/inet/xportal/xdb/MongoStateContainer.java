package com.inet.xportal.xdb;

import com.inet.xportal.xdb.persistence.BaseDB;

public class MongoStateContainer<S extends BaseDB> extends MongoStateAbstraction<S>  {
	
	/**
	 * Transactions of this container commit and roll back by themselves
	 */
	@Override
	protected boolean selfClose() {
		// commit and rollback on this container's transactions always act directly.
		return true;
	}

	@Override
	protected boolean requestTx() {
		return false;
	}
	
}
