/*
 * Base for designer actions whose enabled state follows whether the config controller has a
 * target. The constructor registers a controller listener with a null property name that re-runs
 * updateEnabled on each event it receives.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.client.util.action.BaseAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

public abstract class ConfigAction extends BaseAction {

    ConfigController controller;

    public ConfigAction(ConfigController controller, String bundleKey, Icon icon) {
        super(bundleKey, icon);

        this.controller = controller;

        // updateEnabled is not called here, so the action keeps BaseAction's initial enabled state
        // until the first controller event arrives.
        controller.addPropertyChangeListener(null, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateEnabled();
            }
        });
    }

    public ConfigAction(ConfigController controller, String bundleKey) {
        this(controller, bundleKey, null);
    }

    protected ConfigController getController() {
        return controller;
    }

    public void updateEnabled() {
        // Subclasses can override this to add further conditions on top of having a target.
        setEnabled(controller.hasTarget());
    }
}
