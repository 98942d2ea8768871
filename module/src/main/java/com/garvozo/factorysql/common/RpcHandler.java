package com.garvozo.factorysql.common;

import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.project.resource.ProjectResourceId;

/**
 * Group operations that can be called remotely. Groups are identified by ProjectResourceId, and
 * every call may throw, so callers must handle failure.
 */
public interface RpcHandler 
{
	// Pause or unpause running of the specified groups.
	public void toggleGroupsPaused(ProjectResourceId[] groupkeys) throws Exception;
	
	// Restart (stop and start) the specified groups.
	public void restartGroups(ProjectResourceId[] groupkeys) throws Exception;
	
	// Modifies the list of groups that are being sent statistics in real time
	public void setStatsMonitoredGroups(ProjectResourceId[] groupkeys) throws Exception;
	
	// Start up real time tracking of group states
	public void startWatchingGroupStates() throws Exception;
	
	// Modifies the live activity monitor
	public void setLiveValueMonitor(LiveValueRequest req) throws Exception;
	
	// Writes a value to an item
	public void writeToItem(ProjectResourceId groupId, String path, QualifiedValue value) throws Exception;
}
