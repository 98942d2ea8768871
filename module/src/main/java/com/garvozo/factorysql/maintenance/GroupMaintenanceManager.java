/*
 * Maps groups onto shared table delete tasks. Groups naming the same datasource, table, timestamp
 * and index columns, ignoring case, share one TableDeleteTask, and each group adds its own maximum
 * age. The task is registered with the gateway execution manager when first created, and
 * unregistered once its last age is removed. Map changes happen under the deleteTasks lock.
 */
package com.garvozo.factorysql.maintenance;

import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.HashMap;
import java.util.Map;

public class GroupMaintenanceManager {
	private final static String TASK_OWNER = "GroupMaintenanceManager";
	
	/**
	 * Keyed by the lower-cased datasource_table_tsCol_ndxCol string, which is also the task name
	 * given to the execution manager.
	 */
	private final Map<String, TableDeleteTask> deleteTasks = new HashMap<String, TableDeleteTask>();
	/**
	 * Holds each group's task key and age so its registration can be undone later.
	 */
	private final Map<ResourceId, GroupTaskInfo> registeredGroups = new HashMap<ResourceId, GroupTaskInfo>();
	private GatewayContext context;
	
	public GroupMaintenanceManager(GatewayContext context) {
		this.context = context;
	}
	
	public void registerDeleteTask(ResourceId groupId, String dataSource, String table, String tsCol, String ndxCol, long maxAgeMS) {
		// If any of these names is missing, the group gets no delete task.
		if (dataSource == null || table == null || tsCol == null || ndxCol == null) return;
		
		GroupTaskInfo existing = registeredGroups.get(groupId);
		// A group that registers again first drops its earlier age, so it never holds two ages at
		// once.
		if (existing != null) {
			unregisterDeleteTask(existing);
		}
		
		String key = String.format("%s_%s_%s_%s", dataSource, table, tsCol, ndxCol).toLowerCase(); // lower-case to ensure case doesn't matter when looking up existing tasks
		synchronized(deleteTasks) {
			TableDeleteTask task = deleteTasks.get(key);
			if (task == null) {
				task = new TableDeleteTask(context, dataSource, table, tsCol, ndxCol);
				deleteTasks.put(key, task);
				context.getExecutionManager().register(TASK_OWNER, key, task);
			}
			task.registerDeleteAge(maxAgeMS);
			
			registeredGroups.put(groupId, new GroupTaskInfo(groupId, key, maxAgeMS));
		}
	}
	
	
	public void unregisterDeleteTask(ResourceId groupId) {
		synchronized(deleteTasks) {
			unregisterDeleteTask(registeredGroups.get(groupId));
		}
	}
	
	
	public void shutdown() {
		synchronized(deleteTasks) {
			// Unregisters every task under this owner name in one call.
			context.getExecutionManager().unRegisterAll(TASK_OWNER);
			deleteTasks.clear();
			registeredGroups.clear();
		}
	}
	
	
	protected void unregisterDeleteTask(GroupTaskInfo info) {
		if (info == null) return;
		
		synchronized(deleteTasks) {
			TableDeleteTask task = deleteTasks.get(info.taskKey);
			if (task != null) {
				// The task is unregistered and dropped only when it reports no ages left; e.g.
				// groups with ages of 1h and 1 day on one table keep it alive until both
				// unregister.
				if (task.unregisterDeleteAge(info.maxAgeMS)) {
					context.getExecutionManager().unRegister(TASK_OWNER, info.taskKey);
					deleteTasks.remove(info.taskKey);
				}
			}
			registeredGroups.remove(info.groupId);
		}
	}
	
	
	protected static class GroupTaskInfo {
		ResourceId groupId;
		String taskKey;
		Long maxAgeMS;
		
		GroupTaskInfo(ResourceId r, String k, Long ma) {
			groupId = r;
			taskKey = k;
			maxAgeMS = ma;
		}
	}
}
