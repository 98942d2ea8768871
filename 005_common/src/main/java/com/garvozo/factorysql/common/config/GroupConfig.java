package com.garvozo.factorysql.common.config;

/**
 * Configuration of one transaction group: its type key, its properties (name included) and the
 * folder path it sits in.
 */
public class GroupConfig extends BasicConfigObject {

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
