/*
 * Base for group and item descriptors. It keeps the type key and builds a localized default name
 * under the subclass's bundle key root plus ".DefaultName", and an icon name.
 */
package com.garvozo.factorysql.designer.model.config;

import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.common.BundleUtil;

import javax.swing.Icon;

public abstract class ObjectDescriptor {

	private String typeKey;
	
	public ObjectDescriptor(String typeKey) {
		this.typeKey = typeKey;
	}

	/**
	 * @return the key identifying this group or item type.
	 */
	public String getTypeId() {
		return typeKey;
	}
	
	public String getDefaultName() {
		return BundleUtil.get().getStringLenient(getBundleKeyRoot() + ".DefaultName");
	}
	
	public Icon getIcon(ImageDescription imageDesc) {
		// Add_16 on type "block" asks for "block_add" at size "16"; an empty key gives just
		// "block".
		return GroupIconUtil.getIcon(getTypeId() + ("".equals(imageDesc.getKey()) ? "" : "_" + imageDesc.getKey()), imageDesc.getSize());
		
	}
	
	public abstract String getBundleKeyRoot();
}
