package com.garvozo.factorysql.designer.panels;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.designer.model.binders.PropertyBinder;
import com.garvozo.factorysql.designer.model.controls.ConfigComboBox;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.model.datamodels.OpcServerComboModel;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedEnumListCellRenderer;
import com.garvozo.ignition.common.FormatUtil;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

/**
 * A panel that handles the differences between OPCItems and SQLTags, for handling
 * reading of OPC values with regular patterns of tag addresses.
 */
public class PatternSegmentPanel extends AbstractSegmentPanel {

    private ConfigTextField addressTemplate;
    private ConfigComboBox<String> opcServer;
    private ConfigFormattedTextField<Integer> startNumber;
    private ConfigFormattedTextField<Integer> addressLength;
    private OpcServerComboModel opcModel;
    private ConfigComboBox<SegmentItemType> itemType;
    private JLabel lblOpcServer;
    private BrowserButton browserButton;

	/**
	 * Constructor
	 */
    public PatternSegmentPanel() {
        super();
        initComponents();
        // Runs after initComponents because it reads the item type combo, the OPC server label and
        // the browser button, and sets their first visibility.
        refreshItemTypeSetup();
        this.setAllEnabled(false);
    }

    /**
     * Beans method that creates the layout of this panel.
     */
	private void initComponents() {
        this.setLayout(new MigLayout("", 
        		"[2px!][grow][grow][]"));
        
        JLabel lblItemType = new JLabel("Item Type");
        lblItemType.setFont(new Font("Dialog", Font.BOLD, 11));
        this.add(lblItemType, "cell 0 0 2 1");
        
        itemType = new ConfigComboBox<SegmentItemType>();
        itemType.setRenderer(new LocalizedEnumListCellRenderer("fsql.enums.segmentitemtype"));
        itemType.setBinder(new PropertyBinder<SegmentItemType>(getController(), CommonItemProperties.SEGMENT_ITEM_TYPE));
        // The model is set before the item listener is added, so setting it fires no refresh while
        // the label and browser button still do not exist.
        itemType.setModel(new DefaultComboBoxModel<SegmentItemType>(new SegmentItemType[] {SegmentItemType.SQLTAG, SegmentItemType.OPCITEM}));
        itemType.addItemListener(
        	new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Fires for both the deselected and the selected event, so this runs twice per
					// change; it reads only the current selection, so the result is the same.
					refreshItemTypeSetup();
				}
        	}
        );
        this.add(itemType, "cell 1 1 2 1,growx");
        
        lblOpcServer = new JLabel("OPC Server");
        lblOpcServer.setFont(new Font("Dialog", Font.BOLD, 11));
        // hidemode 3 makes the hidden OPC server row take no space in the layout.
        this.add(lblOpcServer, "hidemode 3, cell 0 2 2 1,alignx left");
        
        opcServer = new ConfigComboBox<String>();
        opcModel = new OpcServerComboModel(getController());
        
        opcServer.setModel(opcModel);
        opcServer.setEditable(true);
        opcServer.setBinder(new PropertyBinder<String>(getController(), CommonItemProperties.OPCSERVER));
        this.add(opcServer, "hidemode 3, cell 1 3 2 1,growx");
        
        JLabel lblAddressTemplate = new JLabel("Address Template:");
        lblAddressTemplate.setFont(new Font("Dialog", Font.BOLD, 11));
        this.add(lblAddressTemplate, "cell 0 4 3 1");
        
        addressTemplate = new ConfigTextField();
        addressTemplate.setBinder(new PropertyBinder<String>(getController(), CommonItemProperties.ADDRESS_TEMPLATE));
        this.add(addressTemplate, "cell 1 5 2 1,growx");
        addressTemplate.setColumns(10);
        
        // Built after opcServer and addressTemplate because the button keeps both to fill in the
        // browsed address.
        browserButton = new PatternBrowserButton(opcServer, addressTemplate);
        this.add(browserButton, "cell 3 5");
        
        JLabel lblUseTo = new JLabel("<html>Use {?} to indicate a placeholder.<br>Multiple ? will cause padding.");
        lblUseTo.setFont(new Font("Dialog", Font.PLAIN, 11));
        this.add(lblUseTo, "cell 1 6 2 1");
        
        JLabel lblStartingNumber = new JLabel("Starting number");
        lblStartingNumber.setFont(new Font("Dialog", Font.BOLD, 11));
        this.add(lblStartingNumber, "cell 0 7 2 1");
        
        // Cloned so that turning grouping off changes only this copy, not the instance FormatUtil
        // returns. The formatter keeps the same object, so the change at 115 still applies.
        NumberFormat fmt = (NumberFormat)FormatUtil.getIntegerInstance(Locale.getDefault()).clone();
        NumberFormatter startFmt = new NumberFormatter(fmt);

        fmt.setGroupingUsed(false);
        startFmt.setValueClass(Integer.class);
        // Commits on every valid keystroke, so the binder sees the value without waiting for focus
        // loss.
        startFmt.setCommitsOnValidEdit(true);
        
        startNumber = new ConfigFormattedTextField<Integer>(startFmt);
        startNumber.setBinder(new PropertyBinder<Integer>(getController(), CommonItemProperties.RANGE_START_ADDRESS));
        this.add(startNumber, "cell 1 8,growx");
        
        JLabel lblLength = new JLabel("Length");
        lblLength.setFont(new Font("Dialog", Font.BOLD, 11));
        this.add(lblLength, "cell 0 9 2 1");
        
        NumberFormatter alFmt = new NumberFormatter(FormatUtil.getIntegerInstance(Locale.getDefault()));
        alFmt.setCommitsOnValidEdit(true);
        alFmt.setValueClass(Integer.class);
        
        addressLength = new ConfigFormattedTextField<Integer>(alFmt);
        addressLength.setBinder(new PropertyBinder<Integer>(getController(), CommonItemProperties.RANGE_LENGTH));
        this.add(addressLength, "cell 1 10,growx");
	}

	/**
	 * Updates the OPC servers list. Calls the refresh method for the OPC model.
	 */
	@Override
	public void refreshOpcServers() {
        opcModel.refreshData();
	}

	/**
	 * Updates the UI for whether we are using a SQLTag or an OPCItem. Use the OPC server
	 * fields when using an OPC item.
	 */
	protected void refreshItemTypeSetup() {
        // Only the second entry (OPCITEM) shows the OPC server fields; index 0 (SQLTAG) and -1 (no
        // selection) both hide them.
        boolean visible = itemType.getSelectedIndex() > 0;
        lblOpcServer.setVisible(visible);
        opcServer.setVisible(visible);
        browserButton.updateIcon();
	}

	/**
	 * Accessor to get the current type, for whether we are using a SQLTag or an 
	 * OPCItem. This determines what browser will be launched by the superclass
	 * when a user presses the launch browser button.  
	 */
	@Override
	protected SegmentItemType getCurrentType() {
		// Returns null when nothing is selected.
		return (SegmentItemType)itemType.getSelectedItem();
	}
	
	/**
	 * Customization of the browser button that launches OPC and SQL
	 * browsers to populate the address template with a pattern.
	 */
    protected class PatternBrowserButton extends BrowserButton {
    	Pattern pattern = Pattern.compile("\\d+"); // 1 or more digits
    	
		public PatternBrowserButton(JComboBox opcServer, JTextField addressTemplate) {
			super(opcServer, addressTemplate);
		}

		/**
		 * Interceptor for changing an address to a pattern. In the current implementation, 
		 * get the last group of digits and replace with a pattern {?}. 
		 * 
		 */
		@Override
		protected void updateAddress(String path) {
			// A null or empty path goes to the superclass unchanged.
			if (path != null && !path.equals("")) {
				Matcher m = pattern.matcher(path);
				boolean cont = true;
				String group = null;
				
				// Walks every digit run and keeps the last one, e.g. "Line1/Tag12" gives "12". Only
				// that last run is replaced, e.g. "Line1/Tag12"
				// becomes "Line1/Tag{?}". A path with no digits, such as "Motor", becomes
				// "Motor{?}".
				while(cont) {
					if (m.find()) {
						group = m.group();
					} else {
						cont = false;
						if (group!=null) {
							// TODO: this doesn't give good results when there is
							// more than one number in the path; we would need some
							// meta info to know which number is important and
							// what range it is within.
							int idx = path.lastIndexOf(group);
							path = path.substring(0, idx) + "{?}" + path.substring(idx + group.length());
						} else{
							// no numbers in the path, so append a placeholder.
							path += "{?}";
						}
					}
				}
			}
			super.updateAddress(path);
		}
    }
}
