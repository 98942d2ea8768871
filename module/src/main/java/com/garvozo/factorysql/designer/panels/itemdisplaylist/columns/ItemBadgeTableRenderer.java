/*
 * Draws a row's item as a small strip of icons that flag alarms, hour or event metering, scaling,
 * and a value property other than Value. One panel instance is reused for every cell, so each call
 * sets the background and the visibility of each label again from the row's item. The alarm and
 * scale icons come from the item's driving tag definition. The meter icon comes from its execution
 * flags, and the property icon from its value property.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemExecutionFlags;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.tree.Badge;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.alarming.config.AlarmConfiguration;
import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.ScaleMode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class ItemBadgeTableRenderer extends JPanel implements TableCellRenderer {
    private final JLabel alert;
    private final JLabel hmEm;
    private final JLabel scale;
    private final JLabel property;
    /**
     * The hour meter and event meter badges share the one hmEm label, and loadBadge swaps in
     * whichever applies.
     */
    private final Badge hourMeter;
    private final Badge eventMeter;
    private final Badge alertBadge = new Badge(VectorIcons.get("alarm"));
    private final Badge scaleBadge;
    private final Badge propBadge;

    public ItemBadgeTableRenderer() {
        // Centers the icons in the cell with a 3 pixel gap between them.
        super(new MigLayout("align 50% 50%, gap 3px"));

        alert = new JLabel(alertBadge.getIcon());
        alert.setToolTipText(BundleUtil.get().getStringLenient("fsql.items.config.properties.Alert"));

        hmEm = new JLabel();
        hourMeter = new Badge(VectorIcons.get("delay"),
                BundleUtil.get().getStringLenient("fsql.items.config.properties.HourMeter"));
        eventMeter = new Badge(VectorIcons.get("execute"),
                BundleUtil.get().getStringLenient("fsql.items.config.properties.EventMeter"));

        scaleBadge = new Badge(VectorIcons.get("calculator"));
        scale = new JLabel(scaleBadge.getIcon());
        scale.setToolTipText(BundleUtil.get().getStringLenient("fsql.items.config.properties.Scaled"));

        propBadge = new Badge(VectorIcons.get("expressions"));
        property = new JLabel(propBadge.getIcon());
        property.setToolTipText(BundleUtil.get().getStringLenient("fsql.items.config.properties.Property"));

        add(alert);
        add(hmEm);
        add(scale);
        add(property);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Follows the table's selection colours, because this panel is drawn in place of the cell.
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        } else {
            setBackground(table.getBackground());
        }

        // Only ItemConfig values are rendered; for any other value the panel is returned as it is.
        if (value != null && ItemConfig.class.isAssignableFrom(value.getClass())) {
            ItemConfig itm = (ItemConfig) value;
            TagDefinition d = itm.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);

            // Without a driving tag definition there is no alarm or scale data, so both icons are
            // hidden.
            if (d != null) {
                AlarmConfiguration almConfig = d.getAlarmStates();
                // Shown only when an alarm configuration exists and holds at least one definition.
                alert.setVisible(almConfig != null && almConfig.getDefinitions().size() > 0);

                ScaleMode sm = ScaleMode.getTypeForValue((Integer) d.getAttribute((Property) TagProp.ScaleMode).getValue());
                scale.setVisible(sm != ScaleMode.Off);
            } else {
                alert.setVisible(false);
                scale.setVisible(false);
            }

            ItemExecutionFlags f = new ItemExecutionFlags(itm.getPropertyValue(CommonItemProperties.ITEM_EXEC_FLAGS));
            // Flag 2 marks an event meter, flag 1 an hour meter
            if (f.hasFlag(ItemExecutionFlags.FLAG_EVENTMETER)) {
                loadBadge(eventMeter, hmEm, isSelected);
            } else if (f.hasFlag(ItemExecutionFlags.FLAG_HOURMETER)) {
                loadBadge(hourMeter, hmEm, isSelected);
            } else {
                loadBadge(null, hmEm, isSelected);
            }

            TagProp subProp = itm.getPropertyValue(CommonItemProperties.VALUE_PROPERTY);
            // Any value property other than Value, including null, shows the property icon.
            property.setVisible(subProp != TagProp.Value);

            return this;
        }
        return this;
    }

    /**
     * Hides the label when no badge is given. Otherwise it shows the badge's selected or plain
     * icon according to the row's selection, together with the badge's tooltip.
     */
    protected void loadBadge(Badge b, JLabel comp, boolean selected) {
        if (b == null) {
            comp.setVisible(false);
        } else {
            comp.setIcon(selected ? b.getSelected() : b.getIcon());
            comp.setToolTipText(b.getTooltip());
            comp.setVisible(true);
        }
    }
}
