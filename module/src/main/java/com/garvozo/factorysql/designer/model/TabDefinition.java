/*
 * Describes one designer tab by icon, title key and panel class. It builds the tab's component
 * lazily through reflection, passing in a ConfigController. The result is cached on the
 * definition, so each definition yields one scroll pane for its lifetime.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import java.awt.Component;
import java.lang.reflect.Constructor;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabDefinition {
    private Icon icon;
    private String titleKey;
    private Class<? extends JPanel> panelClass;
    /**
     * Marked transient, so the built pane is never serialized with the definition; it stays null
     * until instantiateComponent first succeeds.
     */
    private transient JScrollPane cachedComponent = null;

    public TabDefinition() {
    }

    public TabDefinition(Icon icon, String titleKey, Class<? extends JPanel> panelClass) {
        this.icon = icon;
        this.titleKey = titleKey;
        this.panelClass = panelClass;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public Class<? extends JPanel> getPanelClass() {
        return panelClass;
    }

    public void setPanelClass(Class<? extends JPanel> panel) {
        panelClass = panel;
    }

    /**
     * Only the first successful call builds the panel. Later calls return the cached pane even if
     * they pass a different controller, so the panel stays bound to the first controller.
     */
    public JScrollPane instantiateComponent(ConfigController controller) {
        if (cachedComponent != null) {
            return cachedComponent;
        }
        try {
            // The panel class needs a public constructor taking a ConfigController. If it has
            // none, getConstructor throws, and the exception reaches the caller wrapped by the
            // catch below.
            Constructor<? extends JPanel> constructor = getPanelClass().getConstructor(ConfigController.class);
            if (constructor == null) {
                throw new IllegalArgumentException("Tab component does not implement the correct constructor.");
            }
            Component tab = constructor.newInstance(controller);
            // A panel that is already a JScrollPane is used as is. Any other panel is wrapped in
            // one, so the cast and the JScrollPane return type always hold.
            if (JScrollPane.class.isAssignableFrom(tab.getClass()) == false) {
                tab = new JScrollPane(tab);
            }
            cachedComponent = (JScrollPane) tab;
            ((JScrollPane) tab).setBorder(null);
        } catch (Exception e) {
            // Reflective and constructor failures are rethrown unchecked with the original
            // exception as the cause, and nothing is cached.
            throw new RuntimeException(e);
        }
        return cachedComponent;
    }
}
