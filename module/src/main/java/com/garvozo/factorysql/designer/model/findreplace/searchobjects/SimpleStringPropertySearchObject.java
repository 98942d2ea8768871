/*
 * Exposes one meta property of a config controller as a find/replace target. getText casts the
 * property value to String, and setText writes a replacement back through the same controller.
 * Results show the controller's name as the owner, with the extended path added after a dash when
 * one is given. The display name is read from a bundle key built from the property name, and the
 * raw name is used when the bundle has none.
 */
package com.garvozo.factorysql.designer.model.findreplace.searchobjects;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;
import com.garvozo.ignition.designer.findreplace.SearchObject;

import javax.swing.Icon;

public class SimpleStringPropertySearchObject implements SearchObject {

    private ConfigController controller;
    private WellKnownMetaProperty<?> property;
    private String extendedPath;

    public SimpleStringPropertySearchObject(ConfigController controller, WellKnownMetaProperty<?> property, String extendedPath) {
        assert(controller != null);
        this.controller = controller;
        this.property = property;
        this.extendedPath = extendedPath;
    }

    protected ConfigController getTarget() {
        return controller;
    }

    public Icon getIcon() {
        return GroupIconUtil.getIcon(getTarget().getTypeKey(), "16");
    }

    public String getOwnerName() {
        return getTarget().getName() + (extendedPath == null ? "" : " - " + extendedPath);
    }

    public String getName() {
        String ret = BundleUtil.get().getString("fsql.metaprops." + property.getName());
        return ret != null ? ret : property.getName();
    }

    public String getText() {
        return (String)getTarget().getPropertyValue(property);
    }

    public void setText(String value) {
        getTarget().setPropertyValue((WellKnownMetaProperty) property, value);
    }

    public void locate() {
        // does nothing here
    }
}
