// Stand-in for the host platform's simple XML reader: maps element names (any case) to Element classes and builds the tree.
package com.garvozo.ignition.common.xmlserialization.simple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class SimpleXMLReader<T> {
    /** Element classes by lower-case element name. */
    protected Map<String, Class<? extends Element>> elemTypeDictionary = new HashMap<>();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public SimpleXMLReader() {
        initializeMappings();
    }

    protected void initializeMappings() {
    }

    protected Logger getLogger() {
        return logger;
    }

    public T parseFile(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in);
        }
    }

    /** Parses the document and returns the root element's value. */
    @SuppressWarnings("unchecked")
    public T parse(InputStream in) throws Exception {
        Handler h = new Handler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), h);
        } catch (SAXException e) {
            if (e.getException() != null) throw e.getException();
            throw e;
        }
        return h.root == null ? null : (T) h.root.getValue();
    }

    protected Element createElement(String qName) throws Exception {
        Class<? extends Element> c = elemTypeDictionary.get(qName.toLowerCase());
        if (c == null) throw new ImportFormatException("Unknown element '" + qName + "'");
        boolean inner = c.getEnclosingClass() != null && !Modifier.isStatic(c.getModifiers());
        Constructor<? extends Element> ctor = inner ? c.getDeclaredConstructor(c.getEnclosingClass()) : c.getDeclaredConstructor();
        ctor.setAccessible(true);
        return inner ? ctor.newInstance(this) : ctor.newInstance();
    }

    private class Handler extends DefaultHandler {
        final Deque<Element> stack = new ArrayDeque<>();
        final Deque<StringBuilder> text = new ArrayDeque<>();
        final Deque<Boolean> hasChildren = new ArrayDeque<>();
        Element root;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            try {
                Element e = createElement(qName);
                e.setAttributes(attributes);
                if (!hasChildren.isEmpty()) {
                    hasChildren.pop();
                    hasChildren.push(true);
                }
                stack.push(e);
                text.push(new StringBuilder());
                hasChildren.push(false);
            } catch (Exception ex) {
                throw new SAXException(ex);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!text.isEmpty()) text.peek().append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                Element e = stack.pop();
                String raw = text.pop().toString();
                if (!hasChildren.pop()) e.setRawValue(raw);
                if (stack.isEmpty()) root = e;
                else stack.peek().addChild(e);
            } catch (Exception ex) {
                throw new SAXException(ex);
            }
        }
    }
}
