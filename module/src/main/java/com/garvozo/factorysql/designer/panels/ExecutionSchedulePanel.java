/*
 * Lets the user choose whether a group runs at a fixed rate or on a time-of-day schedule. Two
 * bound radio buttons set EXECUTION_SCHEDULE_MODE, and an item listener shows either the rate
 * panel or the schedule panel in the same grid cell. The schedule panel binds a text pattern to
 * EXECUTION_SCHEDULE and validates it with a parser. It enables its own rate fields only when the
 * pattern contains a time range. A schedule-model class can also write a cron string into the same
 * property while schedule mode is selected.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.ExecutionScheduleMode;
import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.factorysql.designer.model.binders.ValueEqualBinder;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.controls.ConfigRadioButton;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.ignition.client.util.gui.ValidatedTextField;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.client.util.gui.scheduling.ScheduleModel;
import com.garvozo.ignition.client.util.gui.scheduling.ScheduleView;
import com.garvozo.ignition.common.FormatUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.common.util.Timeline;
import com.garvozo.ignition.common.util.TimelineList;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class ExecutionSchedulePanel extends JPanel {
	ConfigController controller;
	ConfigRadioButton timer;
	ConfigRadioButton schedule;
	JPanel timerPanel;
	JPanel schedulePanel;
	/**
	 * Assigned in initComponents before createSchedulePanel runs; the pattern validator reads it
	 * on each validation.
	 */
	Timeline.TimelineParser scheduleParser;
	

	public ExecutionSchedulePanel(ConfigController controller) {
		this.controller = controller;
		initComponents();
	}
	
	protected void initComponents() {
		// hidemode 3 makes hidden components take no space, so the timer and schedule panels can
		// share cell 1 1 and only the visible one is laid out. The fixed 5px first column indents
		// them under the radio buttons.
		setLayout(new MigLayout("fill,ins 0,hidemode 3", "[5px!][fill]push"));
		
		ButtonGroup grp = new ButtonGroup();
		timer = new ConfigRadioButton("fsql.groups.config.ScheduleModes.Timer");
		schedule = new ConfigRadioButton("fsql.groups.config.ScheduleModes.Schedule");
		
		timer.setBinder(new ValueEqualBinder<ExecutionScheduleMode>(controller, CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.RATE));
		schedule.setBinder(new ValueEqualBinder<ExecutionScheduleMode>(controller, CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.SCHEDULE));
		
		
		grp.add(timer);
		grp.add(schedule);
		
		// Both buttons go in cell 0 0, spanning two columns, so they sit side by side.
		add(timer, "cell 0 0 2");
		add(schedule, "cell 0 0 2");

		timerPanel = new JPanel(new MigLayout("ins 0"));
		
		scheduleParser = Timeline.createParser(Timeline.TimelineStyle.TimeOfDay);
		schedulePanel = createSchedulePanel();
		// Hidden until the item listener runs; once it does, the two panels always have opposite
		// visibility.
		schedulePanel.setVisible(false);
		
		NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		urFmt.setValueClass(Double.class);
		// Commits the parsed Double on each valid edit rather than waiting for focus loss, so the
		// field's value updates while the user types.
		urFmt.setCommitsOnValidEdit(true);
		
		ConfigFormattedTextField<Double> updateRateTime = new ConfigFormattedTextField<Double>(urFmt);
		updateRateTime.setName("sqlbridge-standardgroup-updaterate");
		updateRateTime.setBinder(new PropertyBinder<Double>(controller, CommonGroupProperties.UPDATE_RATE));
		updateRateTime.setColumns(5);
		// split 2 places the following units box in the same spanned cell as the rate field.
		timerPanel.add(updateRateTime, "span 3 1, split 2");

		
		ConfigComboBox<TimeUnits> updateRateUnits = new ConfigComboBox<TimeUnits>();
		// Unit choices are limited to these five.
		updateRateUnits.setModel(new DefaultComboBoxModel<TimeUnits>(new TimeUnits[] {TimeUnits.MS, TimeUnits.SEC, TimeUnits.MIN, TimeUnits.HOUR, TimeUnits.DAY}));
		updateRateUnits.setName("sqlbridge-standardgroup-updaterateunits");
		updateRateUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
		updateRateUnits.setBinder(new PropertyBinder<TimeUnits>(controller, CommonGroupProperties.UPDATE_UNITS));
		
		timerPanel.add(updateRateUnits, "span 3 1");
		add(timerPanel, "cell 1 1");
		
		// Schedule mode
		add(schedulePanel, "cell 1 1");
		
		ItemListener btnList = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reads the timer state rather than the event, so one listener serves both
				// buttons. For example, choosing schedule fires a deselect on timer and a select
				// on schedule, and both calls hide timerPanel.
				boolean t = timer.isSelected();
				timerPanel.setVisible(t);
				schedulePanel.setVisible(!t);
			}
		};
		timer.addItemListener(btnList);
		schedule.addItemListener(btnList);
	}
	
	/**
	 * Builds the schedule-mode panel: a validated time pattern, plus a second rate field and units
	 * box. These are bound to the same UPDATE_RATE and UPDATE_UNITS properties as the timer
	 * panel's, so both panels show one stored rate.
	 */
	protected JPanel createSchedulePanel() {
		JPanel ret = new JPanel(new MigLayout());
		
		ConfigTextField pattern = new ConfigTextField();
		pattern.setColumns(15);
		pattern.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.EXECUTION_SCHEDULE));
		pattern.setToolTipText("<html><i>9am-12pm, 3:15pm, 15:30");
		
		NumberFormatter urFmt = new NumberFormatter(FormatUtil.getNumberInstance(Locale.getDefault()));
		urFmt.setValueClass(Double.class);
		urFmt.setCommitsOnValidEdit(true);
		
		ConfigFormattedTextField<Double> updateRateTime = new ConfigFormattedTextField<Double>(urFmt);
		updateRateTime.setName("sqlbridge-standardgroup-updaterate");
		updateRateTime.setBinder(new PropertyBinder<Double>(controller, CommonGroupProperties.UPDATE_RATE));
		updateRateTime.setColumns(5);
		
		
		ConfigComboBox<TimeUnits> updateRateUnits = new ConfigComboBox<TimeUnits>();
		updateRateUnits.setModel(new DefaultComboBoxModel<TimeUnits>(new TimeUnits[] {TimeUnits.MS, TimeUnits.SEC, TimeUnits.MIN, TimeUnits.HOUR, TimeUnits.DAY}));
		updateRateUnits.setName("sqlbridge-standardgroup-updaterateunits");
		updateRateUnits.setRenderer(new LocalizedEnumListCellRenderer("fsql.timeunits"));
		updateRateUnits.setBinder(new PropertyBinder<TimeUnits>(controller, CommonGroupProperties.UPDATE_UNITS));
		
		
		ValidatedTextField patternValidated = new ValidatedTextField(pattern) {
			@Override
			protected String validate(String textValue) {
				// Returns null for a valid pattern and an error message otherwise.
				String err = null;
				// A blank pattern is reported as an error before any parsing and leaves the rate
				// controls' enabled state unchanged.
				if (StringUtils.isBlank(textValue)) {
					err = "No pattern defined.";
				}
				else {
					Timeline tl;
					try {
						tl = scheduleParser.parse(textValue);
					} catch(Exception e) {
						// The parser's exception message becomes the error text. tl is cleared so
						// that the rate controls are disabled below.
						err = e.getMessage();
						tl = null;
					}
					// A pattern parsed into at least one segment with positive duration enables
					// both rate controls. One whose segments all have zero duration, or that
					// failed to parse, disables them.
					boolean hasRange = (tl != null && ExecutionSchedulePanel.this.hasRange(tl));
					updateRateTime.setEnabled(hasRange);
					updateRateUnits.setEnabled(hasRange);
				}
				return err;
			}
		};
		
		JLabel hint = new JLabel("9am-12pm, 3:15, 15:45-18:00, and lots of other stuff");
		hint.setForeground(Color.GRAY);
		ret.add(new JLabel("Times:"));
		ret.add(patternValidated, "span 2,wrap");
		ret.add(new JLabel("Rate: "));
		ret.add(updateRateTime);
		ret.add(updateRateUnits);
		
		return ret;
	}
	
	/**
	 * Returns true at the first segment with positive duration; an empty segment list gives false.
	 */
	protected boolean hasRange(Timeline tl) {
		for(TimelineList.TimeSegment ts : tl.getSegments()) {
			if (ts.getDuration() > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a schedule view whose model is bound to EXECUTION_SCHEDULE, the same property the
	 * text pattern edits.
	 */
	protected JPanel createScheduleViewPanel() {
		ConfigScheduleModel schModel = new ConfigScheduleModel();
		schModel.setBinder(new PropertyBinder<String>(controller, CommonGroupProperties.EXECUTION_SCHEDULE));
		return ScheduleView.create(schModel);
	}
	
	/**
	 * Adapts the schedule model to the binding system, so that model updates are written as a cron
	 * string into the bound property.
	 */
	protected class ConfigScheduleModel extends ScheduleModel implements BoundControl<String> {
		ValueBinder<String> binder;

		@Override
		public void update() {
			super.update();
			// Writes only while the schedule button is selected, so model updates cannot overwrite
			// the stored schedule while timer mode is active.
			if (binder != null && schedule.isSelected()) {
				String newVal = toCronString();
				// Skips the write when the stored value already equals the new cron string, so an
				// unchanged schedule triggers no update.
				if (!TypeUtilities.equals(binder.getBoundValue(), newVal)) {
					binder.setBoundValue(newVal);
				}
			}
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			System.out.println("Prop change!");
		}
		
		@Override
		public void setBinder(ValueBinder<String> binder) {
			// Detaches this model from the old binder first, so it stops receiving that binder's
			// property events. A null binder leaves the model unbound.
			if (this.binder != null) {
				this.binder.setPropertyListener(null);
			}
			this.binder = binder;
			if (binder != null) {
				binder.setPropertyListener(this);
			}
		}
	}
}
