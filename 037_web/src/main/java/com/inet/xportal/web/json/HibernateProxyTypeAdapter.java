/*
 * Lets Gson serialize Hibernate proxies without loading them. The factory gives Gson this adapter
 * only for proxy types. write then resolves the entity class, creates a new instance from the
 * proxy's identifier, and hands that instance to Gson's own adapter for the class. Reading is not
 * supported, so the adapter serves output only.
 */
package com.inet.xportal.web.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.shiro.util.ClassUtils;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.HibernateProxyHelper;
import org.hibernate.proxy.LazyInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a special type adapter that writes Hibernate proxies as a new
 * instance of the proxied class built from the proxy's identifier.
 *
 */
public class HibernateProxyTypeAdapter extends TypeAdapter<HibernateProxy> {

    private static final Logger LOG = LoggerFactory.getLogger(HibernateProxyTypeAdapter.class);

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for other types makes Gson move on to its next factory.
            return HibernateProxy.class.isAssignableFrom(type.getRawType())
                    ? (TypeAdapter<T>) new HibernateProxyTypeAdapter(gson)
                    : null;
        }
    };

    protected final Gson context;

    private HibernateProxyTypeAdapter(Gson context) {
        this.context = context;
    }

    @Override
    public HibernateProxy read(JsonReader in) throws IOException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void write(JsonWriter out, HibernateProxy value) throws IOException {
        LOG.debug("HibernateProxy process in GSON...");
        
        if (value == null) {
            out.nullValue();
            return;
        }
        
        try {
            // Resolves the entity class without fetching the proxied row.
            Class baseType = HibernateProxyHelper.getClassWithoutInitializingProxy(value);
            TypeAdapter delegate = context.getAdapter(TypeToken.get(baseType));
            LazyInitializer li = value.getHibernateLazyInitializer();
            // The class needs a constructor that accepts the identifier; the JSON holds only what
            // that constructor sets.
            Object v = ClassUtils.newInstance(baseType, li.getIdentifier());
            if (v == null) {
                out.nullValue();
            } else {
                delegate.write(out, v);
            }
        } catch (Exception e) {
            // Any failure, such as no matching constructor, writes JSON null so the rest of the
            // document is still written.
            LOG.debug("HibernateProxyTypeAdapter:", e);
            out.nullValue();
        }
    }
}
