package com.garvozo.factorysql.designer.panels;

import com.google.common.collect.ImmutableSet;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.factorysql.designer.model.controls.ConfigStateButton;
import com.garvozo.factorysql.designer.model.controls.ConfigToggleButton;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Header above the group configuration. It swaps between a single-group and a multi-group panel by
 * the controller's target type and refreshes on every controller change.
 */
public class GroupTitleLabel extends JPanel implements PropertyChangeListener, GroupStateChangeListener {

	private static Icon MODIFIED_BADGE = IconUtil.getIcon("pencil_warning");
	
	private static final Dimension PREFERRED_BUTTON_SIZE = new Dimension(100,30);
		
	private final GroupConfigController controller;
	
	private String lastTypeKey;
	
	private TitlePanel currentPanel; 
	private final TitlePanel singleGroupPanel;
	private final TitlePanel multiPanel;
	
	public GroupTitleLabel(GroupConfigController controller) {
		super( new BorderLayout() );
		this.controller = controller;
		this.controller.getProjectController().addGroupStateListener(GroupStateChangeListener.CatchAllResourceKey, this);
		singleGroupPanel = new SingleGroupPanel();
		multiPanel = new MultiGroupPanel();
		controller.addPropertyChangeListener(null,this);
		controller.addGroupModificationListener(this);
		// The single panel is installed up front so currentPanel is never null when refresh or
		// groupStateChanged dereference it.
		setCurrentPanel(singleGroupPanel);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public CatchAllType getCatchAllType() {
		return CatchAllType.AllSelectedGroups;
	}
	
	
	protected GroupConfigController getController() {
		return controller;
	}
	
	
	
	/**
	 * Override setEnabled so that we propagate it to our children
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only direct children are reached; the title panels override setEnabled to reach their
		// own children.
		for(Component c : getComponents())
			c.setEnabled(enabled);
	}
	
	/**
	 * Show the given panel, replacing the current one if it differs.
	 * 
	 */
	protected void setCurrentPanel(TitlePanel panel) {
		// The panel is swapped only when it differs, but a repaint happens every time.
		if( currentPanel != panel ) {
			this.currentPanel = panel;
			removeAll();
			add((Component) panel);
		}
		repaint();
	}
	
	protected void refresh() {
		// Without a target the current panel stays and its own refresh shows the empty state.
		boolean hasTarget = controller.hasTarget();
		if( hasTarget ) {
			// "_MULTISELECT_" marks a selection of several groups.
			if( controller.getTypeKey().equals("_MULTISELECT_"))
				setCurrentPanel(multiPanel);
			else
				setCurrentPanel(singleGroupPanel);
		}
		currentPanel.refresh();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refresh();
	}

	/**
	 * Does nothing. 
	 */
	@Override
	public void groupMetricsChanged(GroupMetricsChangeEvent event) {
		
	}

	/**
	 * Handle a group state change.
	 */
	@Override
	public void groupStateChanged(GroupStateChangeEvent event) {
		GroupState newState = event.getState();
		// Mapped to UNKNOWN because StateLabel builds its key from state.toString() and would fail
		// on null.
		if( newState == null ) 
			newState = GroupState.UNKNOWN;
		// Only the shown panel gets the state. While the multi panel is up, the single panel's
		// pause binder misses state changes.
		currentPanel.setGroupState(newState);
	}
	
	/**
	 * A subclass of localized label that knows how to change messages
	 *
	 */
	protected static class StateLabel extends LocalizedLabel {
		public StateLabel() {
		}
		
		public void setState(GroupState state) {
			// The text is a bundle key, e.g. PAUSED gives "fsql.groups.status.PAUSED".
			setText("fsql.groups.status."+state.toString());
		}
	}
	
	
	/**
	 * A ValueBinder that acts as a mediator between the group's
	 * state and the execution paused toggle button.
	 * It will detect if the group is paused or not then, if values are 
	 * set, will toggle the group's paused state through the project controller.
	 * 
	 *
	 */
	protected class PauseValueBinder implements ValueBinder<Boolean> {

		/**
		 * Pause state is taken from group state events, not from configuration. It starts as
		 * STOPPED, so pausing is unavailable until the first state arrives.
		 */
		PropertyChangeListener listener;
		
		/** The state of the group as last known */
		GroupState lastState = GroupState.STOPPED;
		
		/**
		 * Set the state on the binder and notify the listener.
		 *  
		 * @param state new group state
		 */
		public void setState(GroupState state) {
			lastState = state;
			fireStateChange();
		}
		
		/**
		 * Fire a change notification to the registered listener.
		 */
		protected void fireStateChange() {
			if( listener != null )
				listener.propertyChange(new PropertyChangeEvent("__GROUP__","paused",true,false));
		}
		
		@Override
		public Boolean getBoundValue() {
			return lastState == GroupState.PAUSED;
		}

		@Override
		public boolean hasTarget() {
			// Pausing is offered only for a selected group that is neither STOPPED nor
			// FATALLY_ERRORED.
			return controller.hasTarget() &&
				   (lastState != GroupState.STOPPED && lastState != GroupState.FATALLY_ERRORED);
		}

		@Override
		public void setBoundValue(Boolean value) {
			//Attempt to pause or unpause the group if it isn't already in the requested state
			if( !value.equals(getBoundValue()) )
				controller.getProjectController().toggleGroupPause();
		}

		@Override
		public void setPropertyListener(PropertyChangeListener l) {
			listener = l;
			// Fires at once so a newly attached button shows the current state.
			fireStateChange();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if( listener != null )
				listener.propertyChange(evt);
		}
		
		@Override
		public boolean isModified() {
			// A pause takes effect at once through the project controller and is never a pending
			// change to save.
			return false;
		}
	}
	
	
	/**
	 * Define the behavior we expect of a title panel, specific changes
	 * as state changes, etc.
	 * 
	 *
	 */
	protected static interface TitlePanel {
		
		/**
		 * Set an updated group state. Should result in graphical refresh. 
		 * 
		 * @param state updated group state.
		 */
		public void setGroupState(GroupState state);
		
		/**
		 * Refresh any relevant elements.
		 */
		public void refresh();
	}
	
	
	/**
	 * Title panel used when a single group is selected.
	 *
	 */
	protected class SingleGroupPanel extends JPanel implements TitlePanel {
		
		/** These group types are immutable. */
		private final Set<String> immutableTypes = ImmutableSet.of("notlicensed","inherited");
		
		
		/** The label to show the group name */
		private final JLabel groupLabel;
		
		/** The label to show if we have pending changes. */
		private final LocalizedLabel modificationLabel;
		
		/** A label that shows the current state of the group */
		private final StateLabel stateLabel;
		
		/** A button to enable execution of the group */
		private final ConfigStateButton enableButton;
		
		/** A button to disable execution of the group */
		private final ConfigStateButton disableButton;
		
		/** Make a button group, so the enabled/disabled buttons are mutually exclusive */
		private final ButtonGroup enableGroup = new ButtonGroup();
		
		/** A toggle button for pausing a running group. */
		private final ConfigToggleButton groupPauseButton;
		
		/** A binder used for the pause button; manages changing state. */
		private final PauseValueBinder pauseBinder;
		
		public SingleGroupPanel() {
			// hidemode 1 shrinks hidden labels to zero size but keeps their gaps.
			super( new MigLayout("hidemode 1, gapy 0"));
			
			groupLabel = new JLabel(BundleUtil.get().getStringLenient("fsql.groups.title.NoneSelected"));
			groupLabel.setFont(new Font("Dialog",Font.PLAIN,16));
			
			stateLabel = new StateLabel();
			stateLabel.setState(GroupState.STOPPED);
			
			modificationLabel = new LocalizedLabel("fsql.groups.config.SaveToApplyChanges",true);
			modificationLabel.setForeground(Color.RED);
			modificationLabel.setFont(modificationLabel.getFont().deriveFont(Font.PLAIN));
			modificationLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

			
			enableButton = new ConfigStateButton("words.enabled",VectorIcons.get("preview"),true);
			enableButton.setPreferredSize(PREFERRED_BUTTON_SIZE);
			enableButton.setBinder(new PropertyBinder<>(controller,CommonGroupProperties.EXECUTION_ENABLED));
			enableButton.setFont(new Font("Dialog",Font.PLAIN,11));
			// Both buttons are bound to EXECUTION_ENABLED; the ButtonGroup keeps only one
			// selected.
			enableGroup.add(enableButton);
			
			disableButton = new ConfigStateButton("words.disabled",VectorIcons.get("disabled"),false);
			disableButton.setPreferredSize(PREFERRED_BUTTON_SIZE);
			disableButton.setBinder(new PropertyBinder<>(controller,CommonGroupProperties.EXECUTION_ENABLED));
			disableButton.setFont(new Font("Dialog",Font.PLAIN,11));
			enableGroup.add(disableButton);
			
			//The pause toggle uses the same icon in both states
			groupPauseButton = new ConfigToggleButton("fsql.groups.config.PauseExecution",
					"fsql.groups.config.ExecutionPaused",
					VectorIcons.get("controls-pause"),
					VectorIcons.get("controls-pause"));
			
			groupPauseButton.setPreferredSize(PREFERRED_BUTTON_SIZE);
			pauseBinder = new PauseValueBinder();
			groupPauseButton.setBinder(pauseBinder);
			groupPauseButton.setEnabled(false);
			groupPauseButton.setUnselectedFont(new Font("Dialog",Font.PLAIN,11));
			groupPauseButton.setSelectedFont(new Font("Dialog",Font.PLAIN,11));
			groupPauseButton.setSelectedForecolor(Color.RED);
			
			add(groupLabel,"aligny 50%, alignx leading, push");
			// "span 0 2" lets the buttons fill both rows, so the state and modification labels sit
			// under the group name.
			add(enableButton, "span 0 2,grow, alignx trailing");
			add(disableButton, "span 0 2,grow, alignx trailing");
			add(groupPauseButton,"span 0 2,grow, alignx trailing,wrap");
			// "split 2" puts the state label and the modification label in one cell.
			add(stateLabel,"alignx leading, split 2");
			
			add(modificationLabel);
		}

		@Override
		public void refresh() {
			boolean hasTarget = controller.hasTarget();
			if( hasTarget ) {
				lastTypeKey = controller.getTypeKey();
				boolean targetModified = controller.isModified();
				groupLabel.setText(controller.getName());
				// Font.PLAIN is 0, so the style is ITALIC when modified and PLAIN otherwise.
				groupLabel.setFont(groupLabel.getFont().deriveFont(Font.PLAIN|(targetModified ? Font.ITALIC : Font.PLAIN)));
				if( targetModified ) {
					if( controller.isPropertyModified(CommonGroupProperties.EXECUTION_ENABLED) ) {
						// The message tells the user that saving will start or stop the group:
						// "start" when the pending value is true.
						modificationLabel.setText("fsql.groups.config.SaveToStartStopGroup",
								controller.getPropertyValue(CommonGroupProperties.EXECUTION_ENABLED) ?
										"start" : "stop");
					} else {
						modificationLabel.setText("fsql.groups.config.SaveToApplyChanges");
					}
				} 
				modificationLabel.setVisible(targetModified);
				
				//If the type key is NotLicensed or Inherited; then all fields should be disabled here
				setEnabled(!immutableTypes.contains(controller.getTypeKey()));
			} else {
				groupLabel.setText(BundleUtil.get().getStringLenient("fsql.groups.title.NoneSelected"));
				modificationLabel.setVisible(false);
				setEnabled(false);
			}
			stateLabel.setVisible(hasTarget);
			
		}
		
		/**
		 * Override setEnabled so that we propagate it to our children
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			for(Component c : getComponents())
				c.setEnabled(enabled);
		}
		
		@Override
		public void setGroupState(GroupState newState) {
			stateLabel.setState(newState);
			pauseBinder.setState(newState);
		}
	};
	
	/**
	 * A panel used when multiple groups are selected at once. 
	 * 
	 *
	 */
	protected class MultiGroupPanel extends JPanel implements TitlePanel {
		
		JButton enableAll;
		JButton disableAll;
		JButton pause;
		
		public MultiGroupPanel() {
			super(new MigLayout("hidemode 3, gapy 5"));
			enableAll = new JideButton(BundleUtil.get().getStringLenient("fsql.groups.config.EnableExecution"),VectorIcons.get("preview"));
			enableAll.setPreferredSize(PREFERRED_BUTTON_SIZE);
			enableAll.setFocusable(false);
			enableAll.addActionListener (e -> {
				// Writes the flag to the multiselect target, and only when one exists.
				if( getController().hasTarget())
					getController().setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true); 
			});
			enableAll.setFont(new Font("Dialog",Font.PLAIN,11));
			
			disableAll = new JideButton(BundleUtil.get().getStringLenient("fsql.groups.config.DisableExecution"),IconUtil.getIcon("media_play_forbidden"));
			disableAll.setPreferredSize(PREFERRED_BUTTON_SIZE);
			disableAll.setFocusable(false);
			disableAll.setFont(new Font("Dialog",Font.PLAIN,11));
			disableAll.addActionListener( e -> {
				if( getController().hasTarget())
					getController().setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, false);
			});
		
			pause = new JideButton(BundleUtil.get().getStringLenient("fsql.groups.config.TogglePause"),VectorIcons.get("controls-pause"));
			pause.setPreferredSize(PREFERRED_BUTTON_SIZE);
			pause.setFocusable(false);
			pause.setFont(new Font("Dialog",Font.PLAIN,11));
			// There is no target check here; refresh disables the button when nothing is selected.
			pause.addActionListener(e -> {
				getController().getProjectController().toggleGroupPause();
			});
			
			
			add(enableAll);
			add(disableAll);
			add(pause);
		}

		@Override
		public void refresh() {
			boolean hasTarget = controller.hasTarget();	
			setEnabled(hasTarget);
		}
		
		@Override
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			enableAll.setEnabled(enabled);
			disableAll.setEnabled(enabled);
			pause.setEnabled(enabled);
		}

		/**
		 * The multi panel shows no group state.
		 */
		@Override
		public void setGroupState(GroupState state) {
			
		}
	}
}
