// Stand-in for the host platform's object deserializer: reads what XMLSerializer writes, gzipped or not.
package com.garvozo.ignition.common.xmlserialization.deserialization;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class XMLDeserializer {

    /** The first root object of the data, or null when the data is empty. */
    public static Object deserialize(XMLDeserializer deserializer, byte[] data, Logger log) throws Exception {
        List<Object> roots = deserializer.deserializeAll(data);
        if (roots.size() > 1 && log != null) log.warn("{} root objects found; the first is used.", roots.size());
        return roots.isEmpty() ? null : roots.get(0);
    }

    /** Every root object of the data, in order. */
    public List<Object> deserializeAll(byte[] data) throws Exception {
        List<Object> roots = new ArrayList<>();
        if (data == null || data.length == 0) return roots;
        InputStream in = new ByteArrayInputStream(data);
        if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) in = new GZIPInputStream(in);
        Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            if ("null".equals(n.getNodeName())) {
                roots.add(null);
                continue;
            }
            byte[] state = Base64.getDecoder().decode(n.getTextContent().trim());
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(state))) {
                roots.add(ois.readObject());
            }
        }
        return roots;
    }
}
