/*
 * Base Swing panel for editing a segment that points either at an OPC item or at a tag. Its
 * controls are enabled only while the panel's controller reports a target. The panel owns one
 * DelegateConfigController for its whole life. setConfigController re-parents that delegate and
 * then asks the subclass to reload its OPC server list. The nested browse button opens an OPC
 * chooser or a tag chooser, depending on the type the subclass reports, and writes the chosen
 * address into the text field it was given.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCChooserDialog;
import com.garvozo.ignition.designer.sqltags.opcbrowser.OPCItem;
import com.garvozo.ignition.designer.tags.tree.TagChooserDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Common panel class for editing OPC and tag segments.
 */
public abstract class AbstractSegmentPanel extends JPanel implements ConfigView {

    /**
     * Created once in the constructor and never replaced, so the listener attached there stays
     * registered across every later controller change.
     */
    protected DelegateConfigController controller;

    protected AbstractSegmentPanel() {
        controller = new DelegateConfigController(null);

        // Only events with a null or empty property name change the enabled state, by enabling all
        // children when the delegate has a target. Changes to named properties are ignored by this
        // listener.
        controller.addPropertyChangeListener(null, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == null || "".equals(evt.getPropertyName()))
                {
                    setAllEnabled(controller.hasTarget());
                }

            }
        });
    }

    protected ConfigController getController() {
        return controller;
    }

    @Override
    public void setConfigController(ConfigController newController) {
        // The delegate is re-parented rather than swapped, so bindings and listeners already
        // attached to it keep working. The server list is refreshed afterwards so that it reflects
        // the new parent.
        controller.setParent(newController);
        refreshOpcServers();
    }

    public abstract void refreshOpcServers();

    protected abstract SegmentItemType getCurrentType();

    /**
     * Only direct children are toggled. Swing does not pass setEnabled down, so components nested
     * inside a child container keep their own state.
     */
    protected void setAllEnabled(boolean enabled) {
        for (Component c : getComponents()) {
            c.setEnabled(enabled);
        }
    }

    /**
     * Browse button bound to one server combo box and one address field. Its icon and the dialog
     * it opens both follow the subclass's current segment type.
     */
    protected class BrowserButton extends JButton implements ActionListener {

        JComboBox opcServer;
        JTextField addressTemplate;

		   public BrowserButton(JComboBox opcServer, JTextField addressTemplate)
		   {
			  super(VectorIcons.get("plc"));
			  addActionListener(this);
			  this.opcServer = opcServer;
			  this.addressTemplate = addressTemplate;
		   }

		   public void updateIcon() {
			   // Call this after the segment type changes. The constructor always starts with the
			   // OPC icon, whatever the type is.
			   if (getCurrentType() == SegmentItemType.OPCITEM) {
			   	setIcon(VectorIcons.get("plc"));
  			   }
			   else {
			     setIcon(IconUtil.getRootIcon("sqltags/tag_blue_16.png"));
			   }

		   }

		   protected JTextField getAddressField()
		   {
            return addressTemplate;
        }


        public void actionPerformed(ActionEvent e)
        {

            try
            {
                // For an OPC item, the server combo is set from the chosen element before the
                // address is written. This keeps the server and the item id consistent. Cancelling
                // either dialog returns null and leaves both fields unchanged.
                if (getCurrentType() == SegmentItemType.OPCITEM) {
                    OPCItem item =
                            OPCChooserDialog.chooseOPCItem(this,
                                    controller.getProjectController().getDesignerContext());
                    if (item != null) {
                        BrowseElement element = item.getBrowseElement();
                        opcServer.setSelectedItem(element.getServer());
                        updateAddress(element.getItemId());
                    }
                }
                else {
                    TagPath path = TagChooserDialog.chooseTag(controller.getProjectController().getDesignerContext());
                    if (path != null) {
                        updateAddress(path.toStringFull());
                    }

                }
            }
            catch(Exception e1)
            {
                // Any exception from the chooser dialogs or the designer context is shown to the
                // user instead of escaping the Swing event handler.
                ErrorUtil.showError(e1);
            }
        }

        /**
         * For a ConfigTextField, forceBindSave is called after setText so the programmatic change
         * is pushed through its binding. A plain JTextField only gets the new text.
         */
        protected void updateAddress(String path) {
            addressTemplate.setText(path);
            if (addressTemplate instanceof ConfigTextField) {
                ((ConfigTextField)addressTemplate).forceBindSave();
            }
        }
	}

}
