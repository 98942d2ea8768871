// Stand-in for the host platform's object deserializer (reads what the stand-in XMLSerializer writes).
package com.garvozo.ignition.common.xmlserialization.deserialization;

import com.garvozo.ignition.common.xmlserialization.SerializationException;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class XMLDeserializer {
    /** Reads the root objects of gzipped serialized data. */
    public List<Object> deserializeAll(byte[] data) throws SerializationException {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            @SuppressWarnings("unchecked")
            List<Object> roots = (List<Object>) in.readObject();
            return roots;
        } catch (Exception e) {
            throw new SerializationException("Unable to deserialize.", e);
        }
    }

    /** The first root object of the data. */
    public static Object deserialize(XMLDeserializer deserializer, byte[] data) throws SerializationException {
        List<Object> roots = deserializer.deserializeAll(data);
        if (roots.isEmpty()) {
            throw new SerializationException("No object in data.");
        }
        return roots.get(0);
    }
}
