// Stand-in for the host platform's resource export/import wizard.
package com.garvozo.ignition.designer.gui.import_export;

import com.garvozo.ignition.client.script.ClientFileUtilities;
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

/** Exports the chosen objects to a file through the handler, or imports a file's objects through it. */
public class ExportWizard<T> extends JDialog {
    private final DesignerContext context;
    private final List<T> chosen;
    private final ImportExportHandler<T> handler;

    /**
     * The all list and the renderer are ignored, so no choice of objects is offered as in the
     * platform's wizard; only the list passed as chosen is exported.
     */
    public ExportWizard(DesignerContext context, List<T> all, List<T> chosen, ImportExportHandler<T> handler, ListCellRenderer<?> renderer) {
        super(context.getFrame(), "Export", true);
        this.context = context;
        this.chosen = chosen;
        this.handler = handler;
    }

    /** Writes the chosen objects, as the handler adds them, to the file; the handler's extension is added when missing. */
    public void exportTo(File file) throws Exception {
        XMLSerializer s = context.createSerializer();
        if (handler.onExport(s, chosen)) {
            String ext = "." + handler.getExtension();
            Files.write(file.getName().endsWith(ext) ? file.toPath() : file.toPath().resolveSibling(file.getName() + ext),
                    s.serializeAndGZip());
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            JFileChooser c = chooser(handler, JFileChooser.SAVE_DIALOG);
            if (c.showSaveDialog(context.getFrame()) == JFileChooser.APPROVE_OPTION) {
                try {
                    exportTo(c.getSelectedFile());
                } catch (Exception e) {
                    com.garvozo.ignition.client.util.gui.ErrorUtil.showError("Export failed.", e);
                }
            }
        }
    }

    private static JFileChooser chooser(ImportExportHandler<?> handler, int type) {
        return ClientFileUtilities.getChooser(type, "*." + handler.getExtension(), handler.getExtension());
    }

    /** Reads the file's objects and hands them to the handler. */
    public static <T> void importFrom(File file, ImportExportHandler<T> handler) throws Exception {
        XMLDeserializer d = new XMLDeserializer();
        handler.onBeforeImport(d);
        handler.onImportDone(new DeserializationContext(d.deserializeAll(Files.readAllBytes(file.toPath()))));
    }

    public static <T> void runImport(DesignerContext context, ImportExportHandler<T> handler) {
        JFileChooser c = chooser(handler, JFileChooser.OPEN_DIALOG);
        if (c.showOpenDialog(context.getFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                importFrom(c.getSelectedFile(), handler);
            } catch (Exception e) {
                com.garvozo.ignition.client.util.gui.ErrorUtil.showError("Import failed.", e);
            }
        }
    }
}
