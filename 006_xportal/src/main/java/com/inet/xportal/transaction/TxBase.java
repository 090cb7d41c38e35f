package com.inet.xportal.transaction;

/**
 * <p>Esquema para implementação transaction base</p>.
 *
 */
public interface TxBase{

	/**
	 * <p>Finaliza a transação efetuando o commit.</p>
	 * <p>Finalize the transaction by making the commit.</p>
	 */
	void commit();

	/**
	 * <p>Cancela a transação efetuando o rollbak.</p>
	 * <p>Cancel the transaction by rollbak.</p>
	 */
	void rollback();

}
