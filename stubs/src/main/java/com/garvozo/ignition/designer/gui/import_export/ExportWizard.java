// Stand-in for the host platform's resource export/import wizard.
package com.garvozo.ignition.designer.gui.import_export;

import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.deserialization.DeserializationContext;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ListCellRenderer;

/** Exports the chosen objects to a file, or imports a file's objects through the handler. */
public class ExportWizard<T> extends JDialog {
    private final DesignerContext context;
    private final List<T> chosen;

    public ExportWizard(DesignerContext context, List<T> all, List<T> chosen, ImportExportHandler<T> handler, ListCellRenderer<?> renderer) {
        super(context.getFrame(), "Export", true);
        this.context = context;
        this.chosen = chosen;
    }

    /** Writes the chosen objects to the file. */
    public void exportTo(File file) throws Exception {
        XMLSerializer s = context.createSerializer();
        chosen.forEach(s::addObject);
        Files.write(file.toPath(), s.serializeAndGZip());
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            JFileChooser c = new JFileChooser();
            if (c.showSaveDialog(context.getFrame()) == JFileChooser.APPROVE_OPTION) {
                try {
                    exportTo(c.getSelectedFile());
                } catch (Exception e) {
                    com.garvozo.ignition.client.util.gui.ErrorUtil.showError("Export failed.", e);
                }
            }
        }
    }

    /** Reads the file's objects and hands them to the handler. */
    public static <T> void importFrom(File file, ImportExportHandler<T> handler) throws Exception {
        handler.onImportDone(new DeserializationContext(new XMLDeserializer().deserializeAll(Files.readAllBytes(file.toPath()))));
    }

    public static <T> void runImport(DesignerContext context, ImportExportHandler<T> handler) {
        JFileChooser c = new JFileChooser();
        if (c.showOpenDialog(context.getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                importFrom(c.getSelectedFile(), handler);
            } catch (Exception e) {
                com.garvozo.ignition.client.util.gui.ErrorUtil.showError("Import failed.", e);
            }
        }
    }
}
