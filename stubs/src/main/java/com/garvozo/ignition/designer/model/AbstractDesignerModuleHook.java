// Stand-in for the host platform's designer module hook base.
package com.garvozo.ignition.designer.model;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import javax.swing.Icon;

public abstract class AbstractDesignerModuleHook {
    public void startup(DesignerContext context, LicenseState activationState) throws Exception {
    }

    public void shutdown() {
    }

    public void notifyActivationStateChanged(LicenseState activationState) {
    }

    public MenuBarMerge getModuleMenu() {
        return null;
    }

    public void configureSerializer(XMLSerializer serializer) {
    }

    public void configureDeserializer(XMLDeserializer deserializer) {
    }

    /** Called before the project is saved, so open editors can commit into their resources. */
    public void notifyProjectSaveStart(SaveContext save) {
    }

    public void notifyProjectSaveDone() {
    }

    public String getResourceCategoryKey(ResourceId resource) {
        return resource.getResourceType().typeId();
    }

    /** The resources this module's workspace shows. */
    public com.garvozo.ignition.common.resourcecollection.ResourceFilter getResourceFilter() {
        return null;
    }

    public Icon getResourceIcon(ResourcePath path) {
        return null;
    }
}
