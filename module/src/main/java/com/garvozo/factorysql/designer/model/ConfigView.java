/*
 * Declares how a view is handed the ConfigController it edits through.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;

public interface ConfigView {

    public void setConfigController(ConfigController controller);

}
