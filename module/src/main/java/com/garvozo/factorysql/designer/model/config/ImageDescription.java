package com.garvozo.factorysql.designer.model.config;

/**
 * An enum representing all of the different images that we might need for a given group or item type
 */
public enum ImageDescription {
	
	/**
	 * An empty key means the plain icon, so ObjectDescriptor adds no suffix to the type id.
	 */
	Plain_16("","16"),
	Plain_32("","32"),
	Add_16("add","16")
	;
	
	private String key;
	private String size;
	
	ImageDescription(String key, String size) {
		this.key = key;
		this.size = size;
	}

	public String getKey() {
		return key;
	}
	
	public String getSize() {
		return size;
	}
}
