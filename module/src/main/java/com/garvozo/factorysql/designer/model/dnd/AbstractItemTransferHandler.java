package com.garvozo.factorysql.designer.model.dnd;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;

import javax.swing.TransferHandler;

/**
 * Base for transfer handlers bound to one ConfigController. Subclasses use the protected field
 * directly.
 */
public abstract class AbstractItemTransferHandler extends TransferHandler {
	
	protected ConfigController controller;

	/**
	 * Constructor.
	 * 
	 * @param controller the <code>ConfigController</code> to which this ItemTransferHandler instance is registered
	 */
	public AbstractItemTransferHandler(ConfigController controller)	{
		super();
		this.controller = controller;
	}
	
	/**
	 * Gets the controller this has been registered against.
	 * 
	 * @return the controller which "owns" this instance, or the controller to which the instance is interested
	 */
	protected ConfigController getController()	{
		return this.controller;
	}
	
}
