/*
 * Supplies the BSON driver's Decimal128Codec when a codec registry asks for Decimal128. For every
 * other class it returns null, so the registry can look in its other providers.
 */
package com.inet.xportal.xdb.codecs;

import org.bson.codecs.Codec;
import org.bson.codecs.Decimal128Codec;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.types.Decimal128;

/**
 * <p>
 * Title: xTools Portal XDB - Decimal128CodecProvider
 * </p>
 * <p>
 * CodecProvider for Decimal128
 * </p>
 */
public class Decimal128CodecProvider implements CodecProvider
{
    @SuppressWarnings("unchecked")
    @Override
    public <T> Codec<T> get( final Class<T> clazz, final CodecRegistry registry )
    {
        if( clazz == Decimal128.class )
        {
            // Each lookup for Decimal128 gets a new codec instance.
            return (Codec<T>)new Decimal128Codec();
        }
        return null;
    }
}
