/*
 * Shows a popup alert near the bottom right of the designer frame when groups change into one of
 * four states, batching changes that arrive close together. The first interesting event queues
 * itself and starts a DisplayTask thread that sleeps DISPLAY_WAIT ms and then calls displayEvents
 * on the Swing event thread; later events only join the queue. displayEvents drains the queue
 * under the events lock and clears displayScheduled, so the next event starts a new batch.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.panels.GroupStateAlertPanel;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.jidesoft.alert.Alert;
import com.jidesoft.alert.AlertGroup;
import com.jidesoft.animation.CustomAnimation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.SwingUtilities;

/**
 * A component for displaying popup alerts when transaction groups enter certain states.
 * We allow grouping of 'close' events and ensure not too many alerts are displayed
 * at once.
 */
public class GroupPopupNotifier implements GroupStateChangeListener {

    protected static final int DISPLAY_WAIT = 1000;

    private DesignerContext context;

    private boolean stateMsgsEnabled = true;

    /**
     * Its monitor also guards displayScheduled, since the queue is filled by groupStateChanged and
     * drained on the event thread.
     */
    private final Queue<GroupStateChangeEvent> events = new LinkedList<GroupStateChangeEvent>();
    private boolean displayScheduled = false;

    private AlertGroup group;

    public GroupPopupNotifier(DesignerContext context) {
        group = new AlertGroup();
        this.context = context;
    }

    public void groupMetricsChanged(GroupMetricsChangeEvent event) { }

    public void groupStateChanged(GroupStateChangeEvent event) {
        if (this.stateMsgsEnabled && isInteresting(event)) {
            synchronized (events) {
                events.add(event);
                // Example: events at 0, 300 and 700 ms start one task at 0 and all three appear in
                // one alert about a second later.
                if (!displayScheduled) {
                    displayScheduled = true;
                    new DisplayTask().start();
                }
            }
        }
    }

    /**
     * Example: RUNNING to PAUSED passes; PAUSED to PAUSED, or any move into a state other than the
     * four listed, is dropped.
     */
    protected boolean isInteresting(GroupStateChangeEvent event) {
        GroupState p = event.getPreviousState();
        GroupState c = event.getState();

        // Events that contain state changes and are significant.
        return (p != c && (c == GroupState.STOPPED
                || c == GroupState.FATALLY_ERRORED
                || c == GroupState.RUNNING
                || c == GroupState.PAUSED));
    }

    protected void displayEvents() {
        List<GroupStateChangeEvent> dispEvts;
        synchronized (events) {
            dispEvts = new ArrayList<GroupStateChangeEvent>(events);
            events.clear();
            displayScheduled = false;
        }

        Alert a = new Alert();

        Component parent = context.getFrame();
        GroupStateAlertPanel alertPanel = new GroupStateAlertPanel();
        alertPanel.setEvents(dispEvts);
        // Every alert uses the one AlertGroup created in the constructor.
        a.setAlertGroup(group);
        a.setContentPane(alertPanel);
        a.setTimeout(4000);
        CustomAnimation showAnim = new CustomAnimation(0, 100, 20, 25);
        showAnim.setDirection(1);
        a.setShowAnimation(showAnim);

        CustomAnimation hideAnim = new CustomAnimation(1, 100, 20, 25);
        hideAnim.setDirection(1);
        a.setHideAnimation(hideAnim);

        Dimension alertSize = a.getContentPane().getPreferredSize();

        // Puts the alert's top-left corner so the alert sits 10 pixels in from the frame's right
        // edge and 10 pixels above the status bar, then converts the point to screen coordinates
        // for showPopup.
        Point p = new Point(parent.getWidth() - alertSize.width - 10, parent.getHeight() - context.getStatusBar().getHeight() - alertSize.height - 10);
        SwingUtilities.convertPointToScreen(p, parent);
        a.showPopup(p.x, p.y, parent);
    }

    protected class DisplayTask extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(DISPLAY_WAIT);
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        displayEvents();
                    }
                });
            } catch (InterruptedException e) {
            }
        }

    }

}
