/*
 * Combo box model that lists OPC server names, obtained by browsing the designer's tag data
 * sources with the allowed types set to "opc". The list stays empty until refreshData is called.
 * Each call clears it, refills it, and fires a change event. An error shows an error message to
 * the user.
 */
package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.browsing.BrowseFilter;
import com.garvozo.ignition.common.browsing.Results;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.designer.model.DesignerContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class OpcServerComboModel extends DefaultComboBoxModel {

	List<String> data = new ArrayList<String>();
	ConfigController cfgController;
	
	public OpcServerComboModel(ConfigController cfgController) {
		this.cfgController = cfgController;
	}
	
	public void refreshData() {
		try {
			data.clear();
			// If the controller or its project controller is null there is no context, the result
			// stays null, and the list is left empty while the change event still fires.
			DesignerContext ctx = cfgController != null && cfgController.getProjectController() != null
					?cfgController.getProjectController().getDesignerContext():null;
		    // get() takes the asynchronous browse result inside the try, so an exception it throws
		    // is reported through the catch below.
		    Results<BrowseElement> res = ctx == null?null:ctx.getTagManager().browseTagDataSourcesAsync(null, null, new BrowseFilter().setAllowedTypes(new String[] {"opc"})).get();
		    String[] servers = null;
		    if (res != null)
		    	for (BrowseElement e:res.getResults())
		    		data.add(e.getServer());
		    
			fireContentsChanged(this, 0, data.size());
		} catch (Exception e) {
			ErrorUtil.showError("Error refreshing OPC servers.", e);
		}
	}

	@Override
	public Object getElementAt(int index) {
		return data.get(index);
	}

	@Override
	public int getSize() {
		return data.size();
	}

	
}
