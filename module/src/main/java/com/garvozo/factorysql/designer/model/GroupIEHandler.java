/*
 * Connects group configs to the designer's import and export: export writes each selected
 * GroupConfig to the serializer, and import adds each deserialized root object to the project
 * controller as a resource. The remaining methods supply the tgrp file extension and localization
 * keys for the dialog text.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.ignition.common.xmlserialization.deserialization.DeserializationContext;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.gui.import_export.ImportExportHandler;

import java.util.List;

public class GroupIEHandler implements ImportExportHandler<GroupConfig> {

    private GroupProjectController projController;

    public GroupIEHandler(GroupProjectController controller) {
        this.projController = controller;
    }

    public String getExtension() {
        return "tgrp";
    }

    public String getFileDescription() {
        return "fsql.groups.import.FileTypeDesc";
    }

    public String getFileSelectionInstructions() {
        return "fsql.groups.import.FileSelectionInstructions";
    }

    public String getItemName() {
        return "fsql.groups.import.ItemType";
    }

    public String getObjectSelectionInstructions() {
        return "fsql.groups.export.ObjectChooseInstructions";
    }

    public String getObjectSelectionWarning() {
        return null;
    }

    /**
     * No preparation is done before deserializing.
     */
    public void onBeforeImport(XMLDeserializer deserializer) {
    }

    /**
     * Always reports success; an empty list writes nothing.
     */
    public boolean onExport(XMLSerializer serializer, List<GroupConfig> objects) {
        for (GroupConfig gc : objects) {
            serializer.addObject(gc);
        }

        return true;
    }

    public void onImportDone(DeserializationContext context) {
        List<Object> objects = context.getRootObjects();
        GroupConfig gc;

        // Every root object must be a GroupConfig, as each is cast before being added under its
        // own path and name.
        for (Object o : objects) {
            gc = (GroupConfig) o;
            projController.addResource(gc.getPath(), gc.getName(), gc);
        }
    }
}
