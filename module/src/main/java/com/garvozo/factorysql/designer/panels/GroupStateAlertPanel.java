/*
 * Summarizes a batch of group state changes as up to four stacked labels, one each for the
 * running, stopped, fatally errored and paused states, each showing how many events reached that
 * state. States outside these four are not counted. A label whose count is zero is hidden, and
 * hidemode 3 keeps hidden labels from leaving gaps.
 */
package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.gui.IconUtil;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class GroupStateAlertPanel extends JPanel {
	Message started;
	Message stopped;
	Message errored;
	Message paused;
	
	public GroupStateAlertPanel() {
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new MigLayout("ins 0, hidemode 3, wrap 1", "fill, grow"));
		
		started = new Message("fsql.groups.status.StartedLogging", VectorIcons.get("preview"));
		stopped = new Message("fsql.groups.status.StoppedLogging", VectorIcons.get("controls-stop"));
		errored = new Message("fsql.groups.status.ErroredStarting", IconUtil.getIcon("error"));
		paused = new Message("fsql.groups.status.PausedLogging", IconUtil.getIcon("pause2"));
		
		add(started);
		add(stopped);
		add(errored);
		add(paused);
	}
	
	/**
	 * Recounts from scratch on each call, so the labels reflect only the list just passed in.
	 */
	public void setEvents(List<GroupStateChangeEvent> events) {
		int startCount = 0, stoppedCount = 0, erroredCount = 0, pauseCount = 0;
		
		for (GroupStateChangeEvent e : events) {
			switch (e.getState()) {
			case FATALLY_ERRORED:
				erroredCount++;
				break;
			case STOPPED:
				stoppedCount++;
				break;
			case RUNNING:
				startCount++;
				break;
			case PAUSED:
				pauseCount++;
				break;
			}
		}
		
		started.updateNumber(startCount);
		stopped.updateNumber(stoppedCount);
		errored.updateNumber(erroredCount);
		paused.updateNumber(pauseCount);
	}
	
	protected class Message extends JLabel {
		private String key;
		
		public Message(String key, Icon icon) {
			setIcon(icon);
			this.key = key;
		}
		
		/**
		 * A count of 1 uses the key as is, and larger counts append ".Plural"; e.g. three paused
		 * events format "fsql.groups.status.PausedLogging.Plural" with 3.
		 */
		public void updateNumber(Integer number) {
			if (number == 0) {
				setVisible(false);
			} else {
				setVisible(true);
				setText(BundleUtil.get().getStringLenient(key + (number > 1 ? ".Plural" : ""), number));
			}
		}
	}

}
