package com.inet.xportal.connection;

import com.inet.xportal.transaction.TxBase;

/**
 * <p>Representing the container for managing the database connection.</p>
 *
 * @param <T> must «database connection»
 * @param <S> database transaction <code>(reference connection)</< code>
 */
public interface CloudDBContainer<T, S>{

	/**
	 * <p>Busca a conexão de banco de dados entre o pool de instâncias. Caso não encontre ele cria uma instância de banco de dados.</p>
	 * <p>Look for the database connection from the pool of instances. If you do not flow it creates an instance of the database.</p>
	 *
	 * @return the instance of the database.
	 * @throws Exception when the database instance has failed. See the <code>«cause»</ code> of the exception for more details.
	 */
	T open()throws Exception;

	/**
	 * <p>Efetua o fechamento ou liberação da instância do banco de dados referenciada conforme <code>«conn.onclose»</code> do construtor.</p>
	 * <p>Make the closing or release of the referenced database instance as <code>«conn.onclose»</code> the builder.</p>
	 *
	 * @param conn reference to the database connection
	 */
	void close(T conn);

	/**
	 * <p>Solicita a instância de uma transação baseado pela conexão já referenciada no banco de dados.</p>
	 * <p>Request the instance of a transaction based by connecting the referenced database.</p>
	 *
	 * @param conn reference to the database connection
	 * @return instance of transaction.
	 */
	S aquireTx(T conn);

	/**
	 * Returns the commit and rollback handle for conn, typed as TxBase rather than as the
	 * transaction type S that aquireTx returns.
	 */
	TxBase tx(T conn);

}
