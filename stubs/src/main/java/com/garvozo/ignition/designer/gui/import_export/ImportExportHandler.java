// Stand-in for the host platform's import export handler.
package com.garvozo.ignition.designer.gui.import_export;

public interface ImportExportHandler<T>  {
}
