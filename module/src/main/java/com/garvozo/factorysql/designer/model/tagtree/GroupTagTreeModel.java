package com.garvozo.factorysql.designer.model.tagtree;

import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;

import javax.swing.tree.DefaultTreeModel;

/**
 * Implementation of the tag tree model used for the Ignition Group Tag Tree
 */
public class GroupTagTreeModel extends DefaultTreeModel {

	GroupProjectController controller;

	public GroupTagTreeModel(final GroupProjectController controller) {
		// The root node subscribes to the group controller itself and rebuilds its own child list
		// on full-refresh events.
		super(new GroupTagManagerNode(controller));
		this.controller = controller;

	}

}
