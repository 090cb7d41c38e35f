package com.inet.xportal.pool;

/**
 * <p>Data structure that owns intermediate the factory connections.</p>
 *
 * @param <F> generic type of the implementation
 */
final class CloudPooledFactory<F extends PooledFactory<P>, P extends PoolDogwatch>{

	private final F factory;

	private final CloudSmartPool<F, P> container;

	/**
	 * Binds one factory to its pool, so borrowing and returning go through the pool's shared
	 * indexes and caches.
	 */
	CloudPooledFactory(CloudSmartPool<F, P> container, F factory){
		this.container = container;
		this.factory = factory;
	}

	public P borrowObject() throws Exception{
		return container.regionCreation(factory);
	}

	public void returnObject(P obj){
		container.regionPutback(obj);

	}
}
