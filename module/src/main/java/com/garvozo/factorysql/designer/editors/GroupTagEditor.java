/*
 * Provides a frame for editing group items whose content pane is a GroupTagEditingPanel built from
 * the project controller and this frame. The title comes from a resource bundle key, and
 * getCenteringParent returns the designer's main frame. open also restores a minimized frame and
 * brings it to the front, and editItem passes a list of config objects to the panel as its
 * selection.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.panels.GroupTagEditingPanel;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.gui.LazyFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class GroupTagEditor extends LazyFrame {
    protected GroupTagEditingPanel panel;
    protected GroupProjectController controller;
    protected Logger log = Logger.getLogger("sqlbridge.TransactionGroups.Editor.GroupTagEditor");
    protected boolean isOpen = false;

    public GroupTagEditor(GroupProjectController controller) {
        // Uses the default title key and the scroll_preferences icon.
        this("fsql.GroupTagEditor.Title", IconUtil.getIcon("scroll_preferences"), controller);

    }

    public GroupTagEditor(String titleResourceId, ImageIcon icon, GroupProjectController controller) {
        super(BundleUtil.get().getStringLenient(titleResourceId));
        this.controller = controller;
        setIconImage(icon.getImage());
        setTitle(BundleUtil.get().getStringLenient(titleResourceId));
        // initComponents creates panel, so it must run before setContentPane; an override must
        // still assign panel.
        initComponents();
        setContentPane(panel);
    }

    protected void initComponents() {
        panel = new GroupTagEditingPanel(controller, this);
        setPreferredSize(new Dimension(780, 670));
    }

    protected Component getCenteringParent() {
        return controller.getDesignerContext().getFrame();
    }

    @Override
    public void open() {
        super.open();
        // Queued on the event dispatch thread after super.open returns: a minimized frame is
        // restored to normal, then the frame is raised.
        EventQueue.invokeLater(() -> {
            // State is a bit mask, so the ICONIFIED bit is tested rather than comparing the whole
            // value.
            if ((getState() & Frame.ICONIFIED) != 0) {
                setState(Frame.NORMAL);
            }
            toFront();
        });
    }

    public boolean isInitiallyVisible() {
        return true;
    }

    public void notifyClosed() {
        isOpen = false;
    }

    public void editItem(List<ConfigObject> item) {
        panel.setSelectedItems(item);
    }

}
