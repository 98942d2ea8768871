/*
 * Extends the tag general category with a value-mode panel followed by any extra views, all bound
 * to one lazily created DelegateConfigController. setConfigController re-parents that delegate and
 * points the DesignerContextProxy given to the superclass at the new controller's designer
 * context, or at null when the controller is null.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.panels.ValueModePanel;
import com.garvozo.ignition.designer.DesignerContextProxy;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.sqltags.editor.GeneralCategory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A category that can be used to enhance tags dialogs..
 * <ul>
 *     <li>Adds a panel for editing ValueMode</li>
 *     <li>Support for custom view extensions</li>
 * </ul>
 *
 */
public class GeneralItemCategory extends GeneralCategory
    implements ConfigView {
    private DelegateConfigController configController;
    DesignerContextProxy proxy;

    public GeneralItemCategory(List<ConfigView> additionalViews) {
        super(new DesignerContextProxy(), null, IconUtil.S_32);
        List<JComponent> additionalPanels = new ArrayList<>();
        additionalPanels.add(new ValueModePanel(getController()));
        // A null or empty additionalViews list adds only the value-mode panel; each extra view
        // must also be a JComponent for the cast.
        if (additionalViews != null && additionalViews.size() > 0) {
            for (ConfigView view : additionalViews) {
                additionalPanels.add((JComponent) view);
                view.setConfigController(getController());
            }
        }
        addPanels(additionalPanels);
        // Keeps the proxy passed to the superclass so setConfigController can swap its context
        // later.
        proxy = (DesignerContextProxy) super.context;
    }

    @Override
    public void setConfigController(ConfigController controller) {
        // the config controller can affect updates to additional panels...
        getController().setParent(controller);

        // Both calls accept null: the delegate loses its parent and the proxy loses its context.
        proxy.setContext((controller == null)
            ? null
            : controller.getProjectController().getDesignerContext());
    }

    /**
     * synchronized so two concurrent first calls cannot create two delegates.
     */
    protected synchronized DelegateConfigController getController() {
        if (configController == null) {
            configController = new DelegateConfigController(null);
        }
        return configController;
    }

    protected boolean showSQLTagProperties() {
        return false;
    }

}
