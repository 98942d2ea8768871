package com.garvozo.factorysql.common.config;

/**
 * Configuration of one transaction group: its type key, its properties (name included) and the
 * folder path it sits in.
 */
public class GroupConfig extends BasicConfigObject {

	// Kept as it was before toString was added, so that saved groups still read.
	private static final long serialVersionUID = 7147565208701431412L;

	private String path = "";

	// Empty constructor for XML persistence
	public GroupConfig() {
	}

	public GroupConfig(String typeKey, String name) {
		super(typeKey, name);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The group's name, as trees and lists show it. */
	@Override
	public String toString() {
		return getName();
	}
}
