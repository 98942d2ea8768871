/*
 * A Swing panel with two tabs shows status for the selected group or groups: a grid of execution
 * statistics and a table of event messages. It registers itself with the project controller as a
 * group state listener under CatchAllResourceKey. Metric events go through groupMetricsChanged
 * into updateStatistics, which writes values into the ValueLabels and messages into
 * GroupEventModel. State events update the bold state label. A selectionChanged property change
 * calls resetAll, which uses the shared labels set to return every value label, the state label
 * and the event list to their empty form.
 */
package com.garvozo.factorysql.designer.panels;

import ch.qos.logback.classic.Level;

import com.garvozo.factorysql.common.groups.EventMessage;
import com.garvozo.factorysql.common.groups.GroupExecutionMetrics;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.model.controllers.GroupConfigController;
import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class GroupStatusPanel extends JPanel implements GroupStateChangeListener {
    
    /**
     * May be null; the constructor then registers no listeners, and the panel only shows
     * placeholders.
     */
    GroupConfigController controller;
    
    ValueLabel lastExecLabel;
    ValueLabel nextExecLabel;
    ValueLabel totalExec;
    ValueLabel lastTrigger;
    ValueLabel lastDuration;
    ValueLabel tagWrites;
    ValueLabel avgDuration;
    ValueLabel dbWrites;
    ValueLabel totalErrors;
    ValueLabel tagWriteFailures;
    LocalizedLabel groupStateLabel;
    /**
     * Filled by the no-argument ValueLabel constructor and walked by resetAll. Field initializers
     * run before the constructor body, so the set already exists when initComponents creates the
     * labels.
     */
    Set<ValueLabel> labels = new HashSet<ValueLabel>();

    GroupEventModel eventModel;
    
    public GroupStatusPanel(GroupConfigController controller) {

        this.controller = controller;
        if (controller != null) {
            controller.getProjectController().addGroupStateListener(CatchAllResourceKey, this);
            
            // Clears the panel whenever the selection changes, so figures from the previously
            // selected group stay hidden until new metrics arrive.
            controller.getProjectController().addPropertyChangeListener("selectionChanged", evt->
                resetAll()
            );
        }
        
        // Builds the components after registering the listeners; resetAll and the event handlers
        // depend on the fields set here.
        initComponents();
    }

    @Override
    public CatchAllType getCatchAllType() {
        // The value this panel returns as its catch-all type for the listener registration.
        return CatchAllType.AllSelectedGroups;
    }    

    private void initComponents() {
        setLayout(new GridLayout(1, 0, 0, 0));
        
        JPanel statusPanel = new JPanel();
        // Five columns: right-aligned captions, left values, an unconstrained third column, a
        // 40-pixel right-aligned second caption column, and a growing column for the second set of
        // values.
        statusPanel.setLayout(new MigLayout("", "[right][][][40.00,right][grow]", "[][][][][]"));
        
        JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
        tabbedPane.setName("sqlbridge-groupstatus-tabpane");
        
        tabbedPane.addTab(BundleUtil.get().getStringLenient("fsql.tabs.stats"), VectorIcons.get("diagnostics"), statusPanel);
        
        // stats
        groupStateLabel = new LocalizedLabel();
        groupStateLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        // Starts at UNKNOWN before any event arrives; resetAll uses null instead, which selects
        // the None key.
        updateStateLabel(GroupState.UNKNOWN);
        // Spans all five columns of row 0, so the state heading sits above both caption columns.
        statusPanel.add(groupStateLabel, "cell 0 0 5 1,alignx left");

        
        JLabel lblLastExecution = new LocalizedLabel("fsql.groups.stats.LastExecution");
        statusPanel.add(lblLastExecution, "cell 0 1");
        
        lastExecLabel = new ValueLabel();
        lastExecLabel.setName("sqlbridge-groupstatus-lastexec");
        lastExecLabel.setForeground(Color.GRAY);
        statusPanel.add(lastExecLabel, "cell 1 1");
        
        JLabel lblTotalExecutions = new LocalizedLabel("fsql.groups.stats.TotalExecutions");
        statusPanel.add(lblTotalExecutions, "cell 3 1");
        
        totalExec = new ValueLabel();
        totalExec.setName("sqlbridge-groupstatus-totalexec");
        totalExec.setForeground(Color.GRAY);
        statusPanel.add(totalExec, "cell 4 1");
        
        JLabel lblLastTrigger = new LocalizedLabel("fsql.groups.stats.LastTrigger");
        statusPanel.add(lblLastTrigger, "cell 0 2");
        
        lastTrigger = new ValueLabel();
        lastTrigger.setName("sqlbridge-groupstatus-lasttrigger");
        lastTrigger.setForeground(Color.GRAY);
        statusPanel.add(lastTrigger, "cell 1 2");
        
        JLabel lblTotalErrors = new LocalizedLabel("fsql.groups.stats.TotalErrors");
        statusPanel.add(lblTotalErrors, "cell 3 2");
        
        totalErrors = new ValueLabel();
        totalErrors.setName("sqlbridge-groupstatus-totalerrors");
        totalErrors.setForeground(Color.GRAY);
        statusPanel.add(totalErrors, "cell 4 2");
        
        JLabel lblNextExecution = new LocalizedLabel("fsql.groups.stats.NextExecution");
        statusPanel.add(lblNextExecution, "cell 0 3");
        
        nextExecLabel = new ValueLabel();
        nextExecLabel.setName("sqlbridge-groupstatus-nextexec");
        nextExecLabel.setForeground(Color.GRAY);
        statusPanel.add(nextExecLabel, "cell 1 3");
        
        JLabel lblLastDuration = new LocalizedLabel("fsql.groups.stats.LastDuration");
        statusPanel.add(lblLastDuration, "cell 0 4");
        
        lastDuration = new ValueLabel();
        lastDuration.setName("sqlbridge-groupstatus-lastduration");
        lastDuration.setForeground(Color.GRAY);
        // The unit text is resolved once here and appended after every value that setValue shows.
        lastDuration.setUnitKey("fsql.timeunits.SEC");
        statusPanel.add(lastDuration, "cell 1 4");
        
        JLabel lblOpctagWrites = new LocalizedLabel("fsql.groups.stats.OPCWrites");
        statusPanel.add(lblOpctagWrites, "cell 3 3");
        
        tagWrites = new ValueLabel();
        tagWrites.setName("sqlbridge-groupstatus-tagwrites");
        tagWrites.setForeground(Color.GRAY);
        statusPanel.add(tagWrites, "cell 4 3");
        
        JLabel lblAvgDuration = new LocalizedLabel("fsql.groups.stats.AvgDuration");
        statusPanel.add(lblAvgDuration, "cell 0 5");
        
        avgDuration = new ValueLabel();
        avgDuration.setName("sqlbridge-groupstatus-avgduration");
        avgDuration.setForeground(Color.GRAY);
        avgDuration.setUnitKey("fsql.timeunits.SEC");
        statusPanel.add(avgDuration, "cell 1 5");
        
        JLabel lblDbWrites = new LocalizedLabel("fsql.groups.stats.DBWrites");
        statusPanel.add(lblDbWrites, "cell 3 4");
        
        dbWrites = new ValueLabel();
        dbWrites.setName("sqlbridge-groupstatus-dbwrites");
        dbWrites.setForeground(Color.GRAY);
        statusPanel.add(dbWrites, "cell 4 4");
        
        JLabel lblOpcWriteFailures = new LocalizedLabel("fsql.groups.stats.OPCWriteFailures");
        statusPanel.add(lblOpcWriteFailures, "cell 3 5");
        
        tagWriteFailures = new ValueLabel();
        tagWriteFailures.setName("sqlbridge-groupstatus-tagwritefailures");
        tagWriteFailures.setForeground(Color.GRAY);
        statusPanel.add(tagWriteFailures, "cell 4 5");

      //events 
        JTable table = new JTable();
        table.setName("sqlbridge-groupstatus-messagetable");
        eventModel = new GroupEventModel();
        table.setModel(eventModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        TableColumn messageColumn = table.getColumnModel().getColumn(0);
        // Column 0 holds the message Level, drawn by the renderer as an icon only, so a 40-pixel
        // cap is enough.
        messageColumn.setCellRenderer(new EventTypeRenderer());
        messageColumn.setMaxWidth(40);
        
        table.addMouseListener(new MouseListener(){
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click opens a dialog for the selected row. No row sorter is set, so the
                // view row index is used directly as the model index.
                if(e.getClickCount() == 2){
                    int row = ((JTable)e.getSource()).getSelectedRow();
                    if(row >= 0){
                        EventMessage m = eventModel.getMessage(row);
                        String msg = m.getMessage();
                        // Details, when present, go on a new line after the message text.
                        if(m.getDetails() != null)
                               msg += "\n" + m.getDetails();
                        
                        // ERROR messages open the error dialog and all other levels open the info
                        // dialog; the event time serves as the second argument in both cases.
                        if(m.getLevel() == Level.ERROR){
                            ErrorUtil.showError(msg, m.getEventTime().toString(), false);
                        }else{
                            ErrorUtil.showInfo(msg, m.getEventTime().toString());
                        }
                    }
                }
            }
            @Override
            public void mouseEntered(MouseEvent e) {
            }
            @Override
            public void mouseExited(MouseEvent e) {
            }
            @Override
            public void mousePressed(MouseEvent e) {
            }
            @Override
            public void mouseReleased(MouseEvent e) {
            }});
        
        
        JScrollPane pane = new JScrollPane(table);
        
        tabbedPane.addTab(BundleUtil.get().getStringLenient("fsql.tabs.events"), VectorIcons.get("events"), pane);
        add(tabbedPane);


    }
    
    protected GroupConfigController getController() {
        return controller;
    }

    protected class ValueLabel extends JLabel {
        /**
         * Resource key for the placeholder text shown until a real value is set.
         */
        private final String initialKey = "fsql.groups.status.NA";
        private String unitVal = null;
        /**
         * Only this constructor resets the label and adds it to labels. Labels built with the
         * String constructor are skipped by resetAll.
         */
        public ValueLabel(){
            super();
            reset();
            labels.add(this);
        }
        public ValueLabel(String text) {
            super(text);
        }
        
        public void setUnitKey(String key){
            this.unitVal = BundleUtil.get().getStringLenient(key);    
        }
        
        public void reset(){
            resetText();
            setForeground(Color.GRAY);
        }
        
        protected void resetText(){
            setText(BundleUtil.get().getStringLenient(initialKey));
        }
        /**
         * The text turns black to set a real value apart from the gray placeholder. Only values
         * whose class is exactly Double get "%.2g", which keeps two significant digits: 0.1234
         * gives "0.12", 12.5 gives "13", and 1234.0 switches to scientific form as "1.2e+03".
         * Other types use toString, and null gives an empty value. The result is "value unit";
         * with no unit set, a trailing space remains.
         */
        public void setValue(Object value) {
            String strVal = null;
            
            setForeground(Color.BLACK);
            
            if(value != null && value.getClass() == Double.class){
                strVal = String.format("%.2g", TypeUtilities.toDouble(value));
            }else{
                strVal = value == null ? "" : value.toString();
            }
            
            setText(String.format("%s %s", strVal, this.unitVal == null ? "" : unitVal));
            
        }
    }
    
    /**
     * A null state selects the "fsql.groups.status.None" key. Every registered label returns to
     * the gray NA text, and the event table is emptied.
     */
    protected void resetAll(){
        updateStateLabel(null);
        for(ValueLabel l: labels){
            l.reset();
        }
        eventModel.resetMessages();
    }
    
    /**
     * A null metrics object clears the panel; addMessages ignores a null array, so the event list
     * stays empty.
     */
    protected void updateStatistics(GroupExecutionMetrics metrics){
        if(metrics == null){
            resetAll();
            eventModel.addMessages(null);
        }else{
            // Counts come from the hits of each metric. Last and average durations come from the
            // execution metric and show with the SEC unit set in initComponents.
            this.lastExecLabel.setValue(metrics.getLastExecutionAttempt());
            this.nextExecLabel.setValue(metrics.getNextExecution());
            this.totalExec.setValue(metrics.getExecMetric().getHits());
            this.totalErrors.setValue(metrics.getErrorCount());
            this.lastTrigger.setValue(metrics.getLastTriggeredExecution());
            this.lastDuration.setValue(metrics.getExecMetric().getLast());
            this.tagWrites.setValue(metrics.getTagWriteMetric().getHits());
            this.tagWriteFailures.setValue(metrics.getTagWriteFailures());
            this.avgDuration.setValue(metrics.getExecMetric().getAvg());
            this.dbWrites.setValue(metrics.getDBWriteMetric().getHits());
            // Messages are merged into the existing list by sequence id rather than replacing it.
            this.eventModel.addMessages(metrics.getMessages());
        }
    }

    @Override
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {
        
        // When the controller has no target, the panel clears instead of showing the event's
        // metrics.
        if(controller.hasTarget()){
            updateStatistics(event.getMetrics());
        }else{
            resetAll();
        }
    }

    @Override
    public void groupStateChanged(GroupStateChangeEvent event) {
        // Without a target the label falls back to UNKNOWN, which differs from the None text
        // resetAll shows.
        if(controller.hasTarget()){
            updateStateLabel(event.getState());
        }else{
            updateStateLabel(GroupState.UNKNOWN);
        }
    }
    
    protected void updateStateLabel(GroupState state){
        // The text is a resource key built from the state's toString under the
        // "fsql.groups.status." prefix, the same prefix used for the NA placeholder.
        groupStateLabel.setText("fsql.groups.status." + (state == null ? "None" : state.toString()));
    }
    
    protected class GroupEventModel extends AbstractTableModel{
        /**
         * Messages are kept in display order. maxSeqId tracks the highest sequence id seen, and it
         * starts at -1 so a first message with id 0 is appended.
         */
        LinkedList<EventMessage> messages;
        int maxSeqId = -1;
        public GroupEventModel(){
            messages = new LinkedList<EventMessage>();
        }
        
        /**
         * Null entries are skipped. A single table-changed event fires after the whole batch, and
         * none fires for a null array.
         */
        public void addMessages(EventMessage[] messages){
            if(messages != null){
                for(int i = 0; i < messages.length; i++){
                    if(messages[i] == null){
                        continue;
                    }else{
                        placeMessage(messages[i]);
                    }
                }
                fireTableDataChanged();
            }
        }
        
        public EventMessage getMessage(int index){
            return messages.get(index);
        }
        
        // replaces an already listed message with the same sequence id, otherwise appends
        protected void placeMessage(EventMessage m){
                // An id at or below the maximum is treated as an update: the list is searched from
                // the end for the same id, and the match is removed before appending. For example,
                // with max 7, an incoming id 5 replaces the listed 5 and moves it to the bottom,
                // while an incoming 9 is appended and raises max to 9. If no match is found, the
                // message is simply appended.
                if(m.getSeqId() <= maxSeqId){
                    for(int i = messages.size() - 1; i >= 0; i--){
                        if(messages.get(i).getSeqId() == m.getSeqId()){
                            messages.remove(i);
                            break;
                        }
                    }
                }else{
                    maxSeqId = m.getSeqId();
                }
                messages.add(m);
        }
        
        public void resetMessages(){
            // Clears the list under the same monitor that getRowCount and getValueAt use. maxSeqId
            // keeps its value, so after a reset, older ids take the search path and are appended.
            synchronized (messages) {
                messages.clear();    
            }
            fireTableDataChanged();
        }
        
        @Override
        public String getColumnName(int column) {
            // Column 0 has a blank header because its cells show only a level icon.
            switch(column){
            case 0:
                return "";
            case 1:
                return BundleUtil.get().getString("words.message");
            case 2:
                return BundleUtil.get().getString("words.time");
            case 3:
                return BundleUtil.get().getString("words.count");
                default:
                    return BundleUtil.get().getString("words.unknown");
            }
        }
        @Override
        public int getColumnCount() {
            return 4;
        }
        @Override
        public int getRowCount() {
            synchronized (messages) {
                return messages.size();    
            }
        }
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            EventMessage m;
            synchronized (messages) {
                // A row index past the end returns null instead of throwing, which covers reads
                // made after the list has shrunk.
                if(rowIndex >= messages.size()){
                    return null;
                }
                
                m = messages.get(rowIndex);
            }
            // Column 0 returns the logback Level that EventTypeRenderer maps to an icon; columns 1
            // to 3 give message, time and occurrence count.
            switch(columnIndex){
                case 0:
                    return m.getLevel();
                case 1:
                    return m.getMessage();
                case 2:
                    return m.getEventTime();
                case 3:
                    return m.getOccuranceCount();
            }
            return null;
        }
        
    }
    
    protected class EventTypeRenderer extends DefaultTableCellRenderer {
        
        /**
         * One icon per logback level; any value not in the map, including null, gets no icon.
         */
        protected Map<Level, Icon> icons;
        
        public EventTypeRenderer(){
            icons = new HashMap<>();
            icons.put(Level.DEBUG, VectorIcons.get("debug", IgnitionLookAndFeel.Colors.IconWarning));
            icons.put(Level.INFO, IgnitionLookAndFeel.StatusIcons.InfoIcon);
            icons.put(Level.ERROR, IgnitionLookAndFeel.StatusIcons.ErrorIcon);
            icons.put(Level.WARN, IgnitionLookAndFeel.StatusIcons.WarningIcon);
            icons.put(Level.TRACE, VectorIcons.get("step"));
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            // The Level's text is cleared so that only the icon appears in the cell.
            l.setText("");
            l.setIcon(icons.get(value));
            return l;
        }
        
    }
    
}
