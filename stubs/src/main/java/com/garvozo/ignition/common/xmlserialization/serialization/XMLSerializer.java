// Stand-in for the host platform's object serializer (this stand-in keeps the objects in Java serialization form, gzipped).
package com.garvozo.ignition.common.xmlserialization.serialization;

import com.garvozo.ignition.common.xmlserialization.SerializationException;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class XMLSerializer {
    private final List<Object> roots = new ArrayList<>();

    public void addObject(Object o) {
        roots.add(o);
    }

    public byte[] serializeXMLAndGZip() throws SerializationException {
        return serializeAndGZip();
    }

    public byte[] serializeAndGZip() throws SerializationException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
                out.writeObject(new ArrayList<>(roots));
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new SerializationException("Unable to serialize.", e);
        }
    }
}
