// Stand-in for the host platform's import/export handler of a resource kind.
package com.garvozo.ignition.designer.gui.import_export;

import com.garvozo.ignition.common.xmlserialization.deserialization.DeserializationContext;
import java.util.List;

public interface ImportExportHandler<T> {
    void onImportDone(DeserializationContext context);
}
