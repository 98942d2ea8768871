/*
 * Holds the single shared catalogue of group and item type descriptors, built lazily on the first
 * getInstance call. The constructor registers seven group descriptors. Four are visible: they go
 * into a sorted map, and their item types are added to a flat item map. The other three are hidden
 * and can only be found through getDescriptor. getTypes lists just the visible groups, and reset
 * discards the catalogue so that new descriptor objects are built on the next call.
 */
package com.garvozo.factorysql.designer.model.config;

import com.garvozo.factorysql.designer.model.config.baseitems.BlockGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.HistoricalGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.InheritedGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.NotLicensedGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.StandardGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.StoredProcGroupDescriptor;
import com.garvozo.factorysql.designer.model.config.multiselect.MultiselectDescriptor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class GroupTypeRegistry {
	private static GroupTypeRegistry instance;

	/**
	 * Keys that are equal ignoring case match, so "Block" finds the "block" entry. "standard"
	 * sorts ahead of every other key, and the rest fall back to case-sensitive order.
	 */
	private Map<String,GroupTypeDescriptor> typeMap = new TreeMap<String,GroupTypeDescriptor>(new Comparator<String>(){
		public int compare(String o1, String o2) {
			if (o1 == null) return o2 == null ? 0 : 1;
			if (o1.equalsIgnoreCase(o2)) return 0;
			if (o1.equalsIgnoreCase("standard")) return -1;
			if (o2.equalsIgnoreCase("standard")) return 1;
			
			return o1.compareTo(o2);
		}
	});
	private Map<String,GroupTypeDescriptor> hiddenTypes = new HashMap<String,GroupTypeDescriptor>();
	private Map<String,ItemTypeDescriptor> itemTypeMap = new HashMap<String,ItemTypeDescriptor>();

	private void putType(GroupTypeDescriptor type, boolean hidden) {
		if (hidden) {
			hiddenTypes.put(type.getTypeId(), type);
		}
		else {
			typeMap.put(type.getTypeId(),type);

			// Item ids from all groups share one map, so a later group with the same item id
			// replaces the earlier descriptor; hidden groups add no item types.
			for(ItemTypeDescriptor t: type.getItemTypes()) {
				itemTypeMap.put(t.getTypeId(),t);
			}
		}
	}

	private GroupTypeRegistry() {
		putType(new StandardGroupDescriptor(),false);
		putType(new StoredProcGroupDescriptor(),false);
		putType(new BlockGroupDescriptor(),false);
		putType(new HistoricalGroupDescriptor(),false);
		putType(new MultiselectDescriptor(),true);
		putType(new NotLicensedGroupDescriptor(), true);
		putType(new InheritedGroupDescriptor(),true);
	}

	public static synchronized GroupTypeRegistry getInstance() {
		if (instance == null) {
			instance = new GroupTypeRegistry();
		}

		return instance;
	}

	/** Reset the registry, so that the next call to getInstance builds a new one. */
	public static synchronized void reset() {
		instance = null;
	}
	
	public Collection<GroupTypeDescriptor> getTypes() {
		return typeMap.values();
	}
	
	public GroupTypeDescriptor getDescriptor(String typeKey) {
		GroupTypeDescriptor ret = typeMap.get(typeKey);
		
		// Hidden types sit in a plain hash map, so this fallback needs the exact key case.
		if (ret == null) ret = hiddenTypes.get(typeKey);
		
		return ret;
	}
	
	public ItemTypeDescriptor getItemDescriptor(String typeKey) {
		return itemTypeMap.get(typeKey);
	}
}
