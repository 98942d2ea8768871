/*
 * Shows a page where the user picks how a block's segment is defined, as an explicit list or as a
 * pattern, and swaps between an ExplicitSegmentPanel and a PatternSegmentPanel that share one grid
 * cell. A DelegateConfigController follows the outer controller. When it fires a change with a
 * null or empty property name, refreshItem reads the BLOCK_SEGMENT property, selects the matching
 * radio button and panel, and points segmentController at that segment. Choosing the other radio
 * button writes a new, empty segment of that type into the property and refreshes again.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.RangeSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.factorysql.designer.model.ConfigView;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controllers.DelegateConfigController;
import com.garvozo.factorysql.designer.model.controllers.PropertyEditConfigController;
import com.garvozo.factorysql.designer.panels.ExplicitSegmentPanel;
import com.garvozo.factorysql.designer.panels.PatternSegmentPanel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.sqltags.editor.AbstractEditingCategory;
import com.garvozo.ignition.designer.sqltags.editor.borders.EditorBorder;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * A simple Panel that offers the user a choice of different segment editors, and switches out the UI as the user
 * makes changes.
 */
public class BlockSegmentPage extends AbstractEditingCategory implements ConfigView, ItemListener {
    PatternSegmentPanel rangePanel = new PatternSegmentPanel();
    ExplicitSegmentPanel explicitPanel = new ExplicitSegmentPanel();
    JPanel segmentPanel;
    DelegateConfigController controller;
    PropertyEditConfigController segmentController;
    /**
     * Null while the delegate has no target; otherwise the segment last read from the property, or
     * a fresh ExplicitSegmentConfig if the property was null.
     */
    SegmentConfig currentSegment = null;

    JRadioButton listSegmentType;
    JRadioButton patternSegmentType;

    public BlockSegmentPage() {
        super("fsql.groups.block.Segment.Name", VectorIcons.getInteractive("panels"));
        // hidemode 3 makes invisible components take no space, so the hidden segment panel
        // reserves no room.
        setLayout(new MigLayout("ins 0, hidemode 3", "[450px,grow]", "[][][300px,grow]"));

        controller = new DelegateConfigController(null);
        controller.addPropertyChangeListener(CommonItemProperties.BLOCK_SEGMENT.getName(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only events with a null or empty property name trigger a refresh; events naming
                // a specific property are ignored.
                if (evt.getPropertyName() == null || "".equals(evt.getPropertyName())) {
                    refreshItem();
                }
            }
        });

        // Edits the BLOCK_SEGMENT property of the delegate; its target segment is set in
        // editSegment.
        segmentController = new PropertyEditConfigController(controller, CommonItemProperties.BLOCK_SEGMENT, null);
        initComponents();
    }

    private void initComponents() {
        add(createBanner("fsql.groups.block.segmenteditor.title"), "cell 0 0, grow");
        JPanel viewPort = new JPanel(new MigLayout("ins 16, hidemode 3", "[grow]", "[][grow]"));

        JPanel enabledPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        JLabel segmentType = new LocalizedLabel("fsql.groups.block.segmenteditor.labels.ItemDefType");
        segmentType.setFont(EditorBorder.FIELD_BORDER_FONT);
        enabledPanel.add(segmentType);

        listSegmentType = new JRadioButton(BundleUtil.get().getStringLenient("fsql.groups.block.ListSegment.Name"));
        listSegmentType.addItemListener(this);
        // With both buttons in one group, choosing one deselects the other, so a click fires
        // SELECTED for one button and DESELECTED for the other; itemStateChanged ignores the
        // DESELECTED event.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(listSegmentType);

        enabledPanel.add(listSegmentType);
        patternSegmentType = new JRadioButton(BundleUtil.get().getStringLenient("fsql.groups.block.PatternSegment.Name"));
        buttonGroup.add(patternSegmentType);
        patternSegmentType.addItemListener(this);
        enabledPanel.add(patternSegmentType);
        viewPort.add(enabledPanel, "cell 0 0, grow");


        explicitPanel.setVisible(false);
        rangePanel.setVisible(false);

        // Both panels share cell 0 1; only the one made visible by setSegmentPanel is shown.
        viewPort.add(explicitPanel, "cell 0 1, grow");
        viewPort.add(rangePanel, "cell 0 1, grow");

        add(viewPort, "cell 0 1, grow");

        // Starts with the pattern panel shown and bound to segmentController, although no radio
        // button is selected yet.
        setSegmentPanel(rangePanel);

    }

    public void lazyInitialize() {

    }

    /**
     * Example: a target whose segment is a RangeSegmentConfig selects the pattern button and
     * panel; a target with no segment gets a local ExplicitSegmentConfig and the list panel; no
     * target clears segmentController's target.
     */
    protected void refreshItem() {
        if (controller.hasTarget()) {
            // get the editable interface...
            currentSegment = controller.getPropertyValue(CommonItemProperties.BLOCK_SEGMENT);
            // Ensure we have a segment by default.
            if (currentSegment == null) {
                // The default is kept only in currentSegment; it is not written back to the
                // property here.
                currentSegment = new ExplicitSegmentConfig();
            }
        } else {
            currentSegment = null;
        }
        // Also runs with null, which clears segmentController's target but leaves the visible
        // panel and buttons unchanged.
        editSegment(currentSegment);
    }

    @Override
    public void setConfigController(ConfigController controller) {
        this.controller.setParent(controller);
    }


    protected void editSegment(SegmentConfig segment) {
        if (segment != null) {
            // isAssignableFrom also treats subclasses of RangeSegmentConfig as ranges.
            boolean isRange = RangeSegmentConfig.class.isAssignableFrom(segment.getClass());
            // Selecting a button here fires itemStateChanged; since the new segment has the same
            // class as currentSegment, nothing is written and that handler's refreshItem finds the
            // button already selected, so the recursion stops after one level.
            if (isRange && !patternSegmentType.isSelected()) {
                patternSegmentType.setSelected(true);
            } else if (!isRange && !listSegmentType.isSelected()) {
                listSegmentType.setSelected(true);
            }

            setSegmentPanel((isRange) ? rangePanel : explicitPanel);
        }
        segmentController.setConfigTarget(segment);
    }

    /**
     * Passing the already active panel does nothing. Both panels must implement ConfigView for the
     * casts to succeed.
     */
    protected void setSegmentPanel(JPanel panel) {
        if (segmentPanel != panel) {
            if (segmentPanel != null) {
                ((ConfigView) segmentPanel).setConfigController(null);
                // The old panel is detached from segmentController before it is hidden, so at most
                // one panel edits the segment at a time.
                segmentPanel.setVisible(false);
            }
            segmentPanel = panel;
            ((ConfigView) segmentPanel).setConfigController(segmentController);

            panel.setVisible(true);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Without a target, a click only changes the buttons; nothing is written and the panel is
        // not swapped.
        if (e.getStateChange() == ItemEvent.SELECTED && controller.hasTarget()) {
            SegmentConfig newSegment;
            if (listSegmentType.isSelected()) {
                // Create an Explicit Segment
                newSegment = new ExplicitSegmentConfig();

            } else {
                // Create a Range Segment
                newSegment = new RangeSegmentConfig();
            }
            // Writes only when the type changes, e.g. current ExplicitSegmentConfig and the
            // pattern button chosen writes a new RangeSegmentConfig; a selection that matches the
            // current type keeps the existing segment and its contents.
            if (currentSegment != null && currentSegment.getClass() != newSegment.getClass()) {
                controller.setPropertyValue(CommonItemProperties.BLOCK_SEGMENT, newSegment);
            }

            // ensure the UI is updated with the applicable panel.
            refreshItem();
        }
    }
}
