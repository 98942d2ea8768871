// Stand-in for the host platform's import/export handler of a resource kind.
package com.garvozo.ignition.designer.gui.import_export;

import com.garvozo.ignition.common.xmlserialization.deserialization.DeserializationContext;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import java.util.List;

public interface ImportExportHandler<T> {
    /** The file extension of the exported files, without the dot. */
    String getExtension();

    /** Adds the objects to the serializer; false stops the export. */
    boolean onExport(XMLSerializer serializer, List<T> objects);

    void onBeforeImport(XMLDeserializer deserializer);

    void onImportDone(DeserializationContext context);
}
