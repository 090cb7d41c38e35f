package com.inet.xportal.connection;

import com.inet.xportal.transaction.TxBase;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Representing the container for managing the database connection.</p>
 *
 * @param <T> must «database connection»
 * @param <S> database transaction <code>(reference connection)</< code>
 */
public abstract class StateContainer<T, S, Tx>{


	/**
	 * Keyed by cluster(source), so every source that maps to the same key shares one connection
	 * instance.
	 */
	protected ConcurrentHashMap<String, T> connections = new ConcurrentHashMap<>();


	/**
	 * <p>Cria ou busca uma instância de conexão do banco de dados conforme as seguintes condições de conexão do banco de dados :</p>
	 * <p>Create or fetch an instance of the database connection according to the following database connection conditions:</p>
	 * <ul>
	 * <li>
	 * 	Conexão nula ou a conexão já deve ter sido fechada. Neste caso uma nova instância de conexão do banco de dados será efetuada conforme a configuração.
	 * 	<br/>
	 * 	Null connection or connection should have already been closed. In this case a new database connection instance will be made according to the configuration.
	 *  <br/>
	 * </li>
	 * <li>
	 * 	A instância do banco de dados <code>não é nula</code> ou a intância do banco de dados <code>não foi fechada</code>.
	 *  <br/>
	 *  The instance of the database <code> is not null </ code> or the database's vulnerability <code> has not been shut down </ code>.
	 *  <br/>
	 * </li>
	 * </ul>
	 *
	 * @param source implementação referente (interface) conforme a implementação relacionda a origem do banco de dados
	 * @return instance of the database.
	 * @throws Exception when the database instance has failed. See the <code>«cause»</ code> of the exception for more details.
	 */
	public T establish(S source) throws Exception{
		// The lock makes the lookup and the insert one step, so two threads with the same key
		// cannot both call createInstance.
		synchronized(connections){
			final String key = cluster(source);
			if(connections.containsKey(key)){
				return connections.get(key);
			}
			// If createInstance throws, nothing is stored and the exception reaches the caller, so
			// the next call tries again.
			connections.put(key, createInstance(source));
			return connections.get(key);
		}
	}

	/**
	 * Key under which the instance is cached; closeInstance must return this same key for shutdown
	 * or durty to evict it.
	 */
	protected abstract String cluster(S source);

	/**
	 * <p>Create and return an instance conecção to the database according to <code>source</ code>.</p>
	 *
	 * @param source instance of the configuration
	 * @return instance of the database.
	 * @throws Exception when the database instance has failed. See the <code>«cause»</ code> of the exception for more details.
	 */
	protected abstract T createInstance(S source) throws Exception;

	/**
	 * <p> Representa uma instância para a resolução da chave do banco de destino para a conexão já referenciada.</p>
	 * <p> Represents an instance for resolving the key of the database destination for the already referenced connection.</p>
	 * @param  connection database instance
	 * @return database key for removing the local reference cache.
	 */
	protected abstract String closeInstance(T connection);

	/**
	 * When false, shutdown leaves the cached instance in place and only durty evicts it.
	 */
	protected abstract boolean selfClose();

	/**
	 * <p>Efectua alguns processamentos com a conexão já referenciada e fecha/libera a conexão se essa representar uma instância única.</p>
	 * <p>Perform some processing with the already referenced connection and closes / releases the connection if it represents a single instance.</p>
	 *
	 * @param connection reference to the database connection
	 */
	public void shutdown(T connection){
		// closeInstance must not return null, since ConcurrentHashMap.remove throws on a null key.
		if(null != connection && selfClose()){
			connections.remove(closeInstance(connection));
		}
	}

	/**
	 * Evicts the connection whatever selfClose returns.
	 */
	public void durty(T connection){
		if(null != connection){
			connections.remove(closeInstance(connection));
		}
	}

	public abstract TxBase tx(T connection);

}
