/*
 * Feeds a BasicSchemaContext from a group's ConfigController by listening to its data source and
 * table name properties.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class GroupSchemaContext extends BasicSchemaContext implements PropertyChangeListener {

    private ConfigController controller;

    public GroupSchemaContext(ConfigController controller) {
        super();
        this.controller = controller;

        controller.addPropertyChangeListener(CommonGroupProperties.DATA_SOURCE.getName(), this);
        controller.addPropertyChangeListener(CommonGroupProperties.TABLE_NAME.getName(), this);
    }

    /**
     * Ignored while the controller has no target. An event with an empty property name reloads
     * table type, table and data source without refreshing and then refreshes once; because each
     * setter zeroes lastUpdate when its value changes, that refresh is not held back by the time
     * buffer when anything changed. A data source or table name change refreshes at once.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (controller.hasTarget()) {
            if ("".equals(evt.getPropertyName())) {
                GroupTypeDescriptor desc = GroupTypeRegistry.getInstance().getDescriptor(controller.getTypeKey());
                setTableType(desc.getTableType(), false);
                updateTableName(false);
                updateDatasource(false);
                refresh();
            } else {
                if (CommonGroupProperties.DATA_SOURCE.getName().equals(evt.getPropertyName())) {
                    updateDatasource(true);
                }

                if (CommonGroupProperties.TABLE_NAME.getName().equals(evt.getPropertyName())) {
                    updateTableName(true);
                }
            }
        }
    }


    protected void updateDatasource(boolean doRefresh) {
        String dataSource = controller.getPropertyValue(CommonGroupProperties.DATA_SOURCE);
        // An unset or empty data source falls back to the designer's default data source name.
        if (dataSource == null || dataSource.equals("")) {
            dataSource = controller.getProjectController().getDesignerContext().getDefaultDatasourceName();
        }
        setDatasource(dataSource, doRefresh);
    }

    protected void updateTableName(boolean doRefresh) {
        setTable(controller.getPropertyValue(CommonGroupProperties.TABLE_NAME), doRefresh);
    }

}
