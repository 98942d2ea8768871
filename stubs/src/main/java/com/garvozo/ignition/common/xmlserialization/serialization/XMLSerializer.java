// Stand-in for the host platform's object serializer: root objects written as an XML document, each object's
// state carried by Java serialization (base64), optionally gzipped.
package com.garvozo.ignition.common.xmlserialization.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class XMLSerializer {
    private final List<Object> roots = new ArrayList<>();
    private final ClassNameMap classNameMap = new ClassNameMap();

    /** Short names written in place of class names. */
    public static class ClassNameMap {
        private final Map<String, String> shortNames = new HashMap<>();

        /** Short names for the java.lang and java.util classes. */
        public void addDefaults() {
            for (Class<?> c : new Class<?>[]{String.class, Integer.class, Long.class, Double.class, Float.class, Boolean.class,
                    ArrayList.class, HashMap.class}) {
                shortNames.put(c.getName(), c.getSimpleName());
            }
        }

        public String shortName(String className) {
            return shortNames.getOrDefault(className, className);
        }
    }

    public ClassNameMap getClassNameMap() {
        return classNameMap;
    }

    public void addObject(Object object) {
        roots.add(object);
    }

    public String serializeXML() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<objects>\n");
        for (Object o : roots) {
            if (o == null) {
                sb.append("  <null/>\n");
                continue;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(o);
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to serialize " + o.getClass().getName(), e);
            }
            sb.append("  <object class=\"").append(classNameMap.shortName(o.getClass().getName())).append("\">")
                    .append(Base64.getEncoder().encodeToString(bytes.toByteArray())).append("</object>\n");
        }
        return sb.append("</objects>\n").toString();
    }

    public byte[] serializeXMLAndGZip() throws com.garvozo.ignition.common.xmlserialization.SerializationException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(serializeXML().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | UncheckedIOException e) {
            throw new com.garvozo.ignition.common.xmlserialization.SerializationException("Unable to serialize.", e);
        }
        return bytes.toByteArray();
    }

    public byte[] serializeAndGZip() throws com.garvozo.ignition.common.xmlserialization.SerializationException {
        return serializeXMLAndGZip();
    }
}
