/*
 * Describes the "storedprocedure" group type: it registers the same item types and tabs as the
 * other basic groups, reports a procedure table type, presets group defaults, gives item editors a
 * target panel and inserts a write-back column into the OPC item table.
 */
package com.garvozo.factorysql.designer.model.config.baseitems;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.editors.GroupEditorFactory;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.StoredProcActionPanel;
import com.garvozo.factorysql.designer.panels.StoredProcTargetPanel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.columns.BasicItemListColumnModel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.columns.SPWriteBackColumn;
import com.garvozo.ignition.common.db.schema.TableType;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class StoredProcGroupDescriptor extends BasicGroupTypeDescriptor {

    public StoredProcGroupDescriptor() {
        super("storedprocedure");

        getItemTypes().add(new OpcItemDescriptor());
        getItemTypes().add(new ActionItemDescriptor());
		getItemTypes().add(new TagReferenceItemDescriptor());

        getTabDefinitions().add(new ActionTabDefinition(StoredProcActionPanel.class));
        getTabDefinitions().add(new TriggerTabDefinition());
        getTabDefinitions().add(new OptionsTabDefinition());
    }

    protected boolean supportsItemModeSelection() {
        return false;
    }

    public TableType getTableType() {
        return TableType.Procedure;
    }

    public GroupConfig createDefaultGroupConfig(){
        GroupConfig ret = super.createDefaultGroupConfig();
        // New groups start with table name "stored_procedure", timestamp storage off and the raw
        // query history flag on, replacing the base defaults for these properties.
        ret.setPropertyValue(CommonGroupProperties.TABLE_NAME, "stored_procedure");
        ret.setPropertyValue(CommonGroupProperties.STORE_TIMESTAMP, false);
        ret.setPropertyValue(CommonGroupProperties.RAW_QUERY_HISTORY_INS, true);
        return ret;
    }

    protected GroupEditorFactory getEditorFactory(ItemTypeDescriptor itemDesc, ConfigController controller){
        return new GroupTypeDescriptor.BasicGroupEditorFactory(itemDesc, controller){
            public List<ConfigView> createAdditionalGeneralPanels() {
                // Items whose type id is "grouptag_action" get a panel built with (true, false);
                // every other item type gets (false, true).
                boolean isAI = getItemDescriptor().getTypeId().equals("grouptag_action");
                StoredProcTargetPanel p = new StoredProcTargetPanel(isAI, !isAI);
                // The panel takes its schema context from the group controller, reached through
                // the editor's config controller.
                p.setSchemaContext(configController.getProjectController().getGroupController().getSchemaContext());
                return Arrays.asList(new ConfigView[] {p});
            }
        };
    }

    protected JTable createOpcItemDisplayList(ConfigController controller){
        JTable retVal = super.createOpcItemDisplayList(controller);
        // The cast throws if the base table's column model is not a BasicItemListColumnModel.
        BasicItemListColumnModel colModel = (BasicItemListColumnModel)retVal.getColumnModel();
        SPWriteBackColumn wbCol = new SPWriteBackColumn(controller.getProjectController().getGroupController().getSchemaContext());
        colModel.addColumn(wbCol);
        TableColumn col = colModel.getTargetColumn();
        // targetNdx stays 0 until the target column is found, so only later columns are
        // renumbered; with columns A, T, B plus the appended W, T is found at 1, B gets model
        // index 3 and W gets 4.
        int targetNdx = 0;
        // Columns after the target column shift by one to make room for the write-back column
        for(int i=0;i<colModel.getColumnCount();i++){
            if (targetNdx > 0){
                colModel.getColumn(i).setModelIndex(i+1);
            } else {
                if (colModel.getColumn(i) == col){
                    targetNdx = i;
                }
            }
        }
        // The write-back column, which is last, moves to just after the target column, and its
        // model index is then reset; in the example W ends at view position 2 with model index 2.
        colModel.moveColumn(colModel.getColumnCount()-1, targetNdx+1);
        wbCol.setModelIndex(targetNdx+1);
        return retVal;
    }
}
