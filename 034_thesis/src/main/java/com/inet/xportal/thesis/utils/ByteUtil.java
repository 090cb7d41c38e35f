package com.inet.xportal.thesis.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.shiro.codec.Base64;

/**
 * Turns serializable cache values into Base64 text that can be stored in a document field, and back.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Java-serializes the object and encodes the bytes as Base64. The object and everything it holds
     * must be Serializable.
     */
    public static String object2Base64(Object object) {
        try (ByteArrayOutputStream bout = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bout)) {
            out.writeObject(object);
            out.flush();
            return Base64.encodeToString(bout.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException("Object could not be serialized.", e);
        }
    }

    /**
     * Decodes Base64 text written by object2Base64 back into the object.
     */
    public static Object base642Object(String content) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(content)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Object could not be deserialized.", e);
        }
    }
}
