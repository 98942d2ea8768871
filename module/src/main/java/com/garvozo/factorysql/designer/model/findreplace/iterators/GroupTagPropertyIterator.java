/*
 * Searches the properties of one tag definition held on a configured item. createSearchObject
 * builds a result for a given tag property, and each result reads and writes the tag directly.
 * After an edit, touchPropertyConfig marks the item's driving tag definition property as changed
 * on the item controller.
 */
package com.garvozo.factorysql.designer.model.findreplace.iterators;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.MutableTag;
import com.garvozo.ignition.common.sqltags.model.Tag;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.gui.IconUtil;

import javax.swing.Icon;

/**
 * Tag property iterator for the tag definition held by a configured item.
 */
public class GroupTagPropertyIterator extends TagPropertyIterator {
    protected static Icon TAG_ICON = null;
    static {
        // Loaded once for the class and shared by every result.
        TAG_ICON=IconUtil.getRootIcon("sqltags/tag_blue_16.png");
    }
    
    ConfigController controller;
    String extendedPath;
    Tag tag;
    
    public GroupTagPropertyIterator(ConfigController itemController, TagDefinition first, String extendedPath) {
        // The definition itself is the tag that results read and edit.
        tag=first;
        this.controller=itemController;
        this.extendedPath=extendedPath;
    }
    
    protected SearchObject createSearchObject(TagProp prop) {
        return new DirectTagSearchObject(tag, prop);
    }

    protected void touchPropertyConfig() {
        // The tag is edited in place, so the change is reported through the item's driving tag
        // definition property.
        controller.touchProperty(CommonItemProperties.DRIVING_TAG_DEF);
    }
    
    /**Represents a single property of a tag object*/
    protected class DirectTagSearchObject implements SearchObject {
        /**
         * Shadows the outer tag field; each result keeps the tag it was built with.
         */
        private Tag tag;
        private TagProp prop;
        
        public DirectTagSearchObject(Tag t, TagProp p) {
            tag=t;
            prop=p;
        }
        
        public Icon getIcon() {
            return TAG_ICON;
        }
        
        public String getName() {
            return prop.name();
        }
        
        public String getOwnerName() {
            // Example: tag Motor with extendedPath Line1 gives "Motor - Line1"; a null path gives
            // just "Motor".
            return tag.getName()+(extendedPath==null?"":" - "+extendedPath);
        }
        
        public String getText() {
            // The attribute value is converted to text so it can be matched.
            return TypeUtilities.toString(tag.getAttribute((Property) prop).getValue());
        }
        
        public void setText(String s) {
            // Tags that are not MutableTag are left unchanged and nothing is touched.
            if (tag instanceof MutableTag) {
                ((MutableTag)tag).setAttribute((Property) prop, new BasicQualifiedValue(s));
                // The touch follows the write so the item controller sees the change.
                touchPropertyConfig();
            }
        }
        
        public void locate() {
        }
    }
}
