package com.garvozo.factorysql.common.config.serialization.csv;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.serialization.elements.PropertyElement;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base class for data items within the old CSV group file. In the old format,
 * groups are organized into hierarchical "elements"; elements can take multiple
 * rows and can live within each other (can't be on the same line)
 */

public abstract class CsvEntity {

    /**
     * Depth integers for entities.
     */
    // primary group
    public final static int DEPTH_GROUP = 0;

    // items
    public final static int DEPTH_ITEM = 1;

    // action items
    public final static int DEPTH_SUBITEM = 2;

    /**
     * The token that identifies this entity. i.e. "group", "item", "actionitem",
     * etc.
     */
    private String idToken;

    /**
     * The columns this class understands...
     */
    private List<Column> columns;


    /**
     * Columns start empty. Subclasses must add them in CSV field order, because readObject matches
     * tokens to columns by position.
     */
    public CsvEntity(String id) {
        idToken = id;
        columns = new ArrayList<Column>();
    }


    /**
     * Return the identifier that can be used to find this entity in the CSV.
     */
    public String getId() { return idToken; }


    public List<Column> getColumns() { return columns; }


    /**
     * Get the depth of the context that this entity represents...
     * used for sorting things out into a hierarchy when reading.
     */
    abstract public int getContextDepth();


    /**
     * Returns true if this entity is a contextual item. Contextual items
     * represent the start of a set of one or more entities to be written
     * (or read) together.
     */
    public boolean isContext() { return false; }


    /**
     * Adds a PropertyColumn to this entity.
     * @param prop
     */
    protected void addPropertyColumn(WellKnownMetaProperty<?> prop) {
        // Uses the default column version of 6.
        columns.add(new PropertyColumn(prop));
    }


    protected void addPropertyColumn(WellKnownMetaProperty<?> prop, int version) {
        columns.add(new PropertyColumn(prop, version));
    }


    protected void addAttributeColumn(String attrName) {
        // The attribute name doubles as the column title.
        columns.add(new AttributeColumn(attrName, attrName));

    }


    protected void addCustomColumn(Column col) {
        columns.add(col);
    }


    /**
     * Writes the item's identifier... no actual values.
     * @param writer
     * @throws Exception
     */
    public void write(CsvWriter writer, ConfigObject source) throws Exception {
        // Writes only the "#id#" token and ends the line. Subclasses that write values must
        // override this.
        writer.writeId(getId());
        writer.endLine();
    }


    /**
     * Tokens from start onward are matched to columns in order. Extra tokens are ignored, and
     * missing trailing tokens leave their columns unset.
     */
    public Element readObject(int version, String[] tokens, int start) throws Exception {
        int tokenPos = start;

        Element elem = createElement();
        AttributesImpl attrs = new AttributesImpl();

        List<PropertyElement> props = new ArrayList<PropertyElement>();

        // get the columns
        for (Column c: getColumns()) {
            // if no more tokens, we're done
            if (tokenPos >= tokens.length) { break; }

            // check version
            if (c.getVersion() > version) { continue; }

            // if this token is set, parse it into the property
            if ((tokens[tokenPos] != null && !"".equals(tokens[tokenPos]))) {
                if (c instanceof AttributeColumn) {
                    AttributeColumn ac = (AttributeColumn) c;

                    attrs.addAttribute("", ac.getAttributeName(), ac.getAttributeName(), "", tokens[tokenPos]);
                }
                else if (c instanceof PropertyColumn) {
                    PropertyElement val = ((PropertyColumn) c).createPropertyElement(tokens[tokenPos]);
                    // Null means a ClassCastException was logged, and the property is dropped.
                    if (val != null) {
                        props.add(val);
                    }
                }
            }

            tokenPos++;
        }

        // set static attributes
        setStaticAttributes(attrs);

        // finish up the element
        elem.setAttributes(attrs);
        for (PropertyElement p: props) {
            elem.addChild(p);
        }

        // getElement and addChild depend on this. Both stay null-backed until readObject has run.
        thisElement = elem;

        return elem;
    }


    protected abstract Element createElement();

    private Element thisElement;
    public Element getElement() { return thisElement; }


    public void addChild(CsvEntity entity) throws Exception {
        // Both this entity and the child must already have been read with readObject.
        getElement().addChild(entity.getElement());
    }


    /**
     * Override this method to set static attributes associated with this element
     * on import.
     */
    protected void setStaticAttributes(AttributesImpl attr) {
    }


    public abstract class Column {
        /**
         * Columns are version 6 unless a version is given.
         */
        private int version = 6;


        public abstract String getTitle();


        protected Column() {
        }


        protected Column(int version) {
            this.version = version;
        }


        public int getVersion() { return version; }
    }


    public class PropertyColumn extends Column {
        private WellKnownMetaProperty<?> property;


        public PropertyColumn(WellKnownMetaProperty<?> property) {
            super();
            this.property = property;
        }


        public PropertyColumn(WellKnownMetaProperty<?> property, int version) {
            super(version);
            this.property = property;
        }


        @Override public String getTitle() {
            return property.getName();
        }


        /**
         * Hook for subclasses to transform the raw CSV text before it is stored.
         */
        protected String convertRawValue(String in) {
            return in;
        }


        public PropertyElement createPropertyElement(String value) throws Exception {
            PropertyElement retVal = new PropertyElement();
            AttributesImpl attr = new AttributesImpl();

            try {
                attr.addAttribute("", "name", "name", "", property.getName());
                retVal.setAttributes(attr);
                retVal.setRawValue(convertRawValue(value));
            }
            catch (ClassCastException cce) {
                Logger l = LogManager.getLogger("sqlbridge.CSVEntity");

                l.error(String.format("Error parsing attribute '%s': %s", property.getName(), cce.getMessage()));

                retVal = null;
            }

            return retVal;
        }
    }


    public class AttributeColumn extends Column {
        private String attributeName;
        private String title;


        public AttributeColumn(String attrName, String title) {
            super();
            this.attributeName = attrName;
            this.title = title;
        }


        @Override public String getTitle() {
            return this.title;
        }


        public String getAttributeName() { return this.attributeName; }
    }
}
