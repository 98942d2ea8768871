package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.WellKnownPropertyDirectory;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.config.serialization.XmlConfigDeserializer;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.xmlserialization.simple.Element;
import com.garvozo.ignition.common.xmlserialization.simple.ImportFormatException;

import java.lang.reflect.Method;

/**
 * Base storage element for an XML item and the fields that support it.
 *
 */
public abstract class ConfigElement<T extends ConfigObject> extends Element {

    /**
     * Stays null until a subclass or caller sets it. setAttributes and addChild dereference it, so
     * it must be set before either runs.
     */
    T instance;

    protected ConfigElement() {

    }

    public T getConfigObject() {
        return instance;
    }

    public void setConfigObject(T obj) {
        instance = obj;
    }

    public void setAttributes(org.xml.sax.Attributes attr) throws Exception {
        super.setAttributes(attr);

        // Uses the runtime class, so setters declared on subclasses of the config object are
        // found.
        Class<?extends ConfigObject> clazz = instance.getClass();

        for (int i = 0; i < attr.getLength(); i++) {
            String aName = attr.getQName(i);

            // Names of one character are skipped. An attribute "name" maps to a public
            // setName(String). A missing setter, or one that throws, drops the attribute silently
            // without failing the import.
            if (aName != null && aName.length() > 1) {
                try {
                    Method m = clazz.getMethod("set" + aName.substring(0,1).toUpperCase() + aName.substring(1), String.class);
                    if (m != null) m.invoke(instance, attr.getValue(i));
                } catch (java.lang.NoSuchMethodException nsme) {
                    //ok to pass through, means there wasn't a setter for the attribute
                } catch (java.lang.reflect.InvocationTargetException ite) {
                    //ok to pass through
                } catch (java.lang.IllegalAccessException ite) {
                    //ok to pass through
                }
            }
        }
    }

    /**
     * Adds the value of a property or alarm config child element to the underlying config.
     */
    public void addChild(Element child) throws Exception {

        if (child instanceof PropertyElement) {
            PropertyElement pElem = (PropertyElement)child;
            // Names unknown to the directory are dropped silently. Otherwise the value is set on
            // the property returned by getDefault and stored.
            WellKnownMetaProperty p = WellKnownPropertyDirectory.getProperty(pElem.getName());
            if (p != null) {
                MetaProperty newP = p.getDefault();
                newP.setValue(child.getValue());
                this.setMetaProperty(newP);
            }
        } else if (child instanceof XmlConfigDeserializer.AlarmConfigElement) {
            
            //the alarm config element gives back a modern property value
            WellKnownMetaProperty p = WellKnownPropertyDirectory.getProperty(ConversionMetaProperties.ALARM_DEFINITIONS.getName());
            if (p != null) {
                MetaProperty newP = p.getDefault();
                newP.setValue(child.getValue());
                this.setMetaProperty(newP);
            }
        } else {
            // Any other child type aborts the import.
            throw new ImportFormatException("Non property element found under configuration element.");
        }
    }
    
    /**
     * Subclasses override this hook to intercept or reroute properties before they reach the
     * config object.
     */
    protected void setMetaProperty(MetaProperty prop) {
        this.getConfigObject().setGenericProperty(prop);
    }

    /**
     * Retrieve the parsed config object.
     */
    public Object getValue() {
        return instance;
    }
}
