package com.garvozo.factorysql.model;

import com.garvozo.factorysql.common.types.GroupState;

import java.util.List;
import java.util.Map;

/*
 * A snapshot of a project's groups: the group paths in each state, and the last error of each
 * group that has one, keyed by path.
 */
public class ProjectStatus {
	private Map<GroupState, List<String>> currentStates;
	private Map<String, Throwable> errors;

	public Map<GroupState, List<String>> getCurrentStates() {
		return currentStates;
	}

	public void setCurrentStates(Map<GroupState, List<String>> currentStates) {
		this.currentStates = currentStates;
	}

	public Map<String, Throwable> getErrors() {
		return errors;
	}

	public void setErrors(Map<String, Throwable> errors) {
		this.errors = errors;
	}
}
