/*
 * Keeps the latest execution metric per project and group path, plus a per-project list of at most
 * 10 groups whose last execution reached EXEC_THRESHOLD. notifyGroupMetricsChanged feeds both
 * stores, remove drops a group from the table, and the getters return copies for the status
 * routes.
 */
package com.garvozo.factorysql.web;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.google.common.collect.Table;
import com.garvozo.factorysql.common.groups.GroupExecutionMetrics;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.status.GroupMetric;

import java.util.List;
import java.util.Map;
import java.util.Queue;

public class StatusMetricListener {
    private static final double EXEC_THRESHOLD = 1.0;

    /**
     * Row is project name, column is group path, holding one latest metric per pair;
     * HashBasedTable is not thread-safe, so every access locks on it.
     */
    private final Table<String, String, GroupMetric> projectGroups;
    /**
     * Each queue evicts its oldest entry when an 11th is added.
     */
    private Map<String, Queue<GroupMetric>> longRunning;

    public StatusMetricListener(){
        projectGroups = HashBasedTable.create();
        longRunning = Maps.newConcurrentMap();
    }

    public void notifyGroupMetricsChanged(final String projectName, final GroupMetricsChangeEvent e) {
        GroupExecutionMetrics exec = e.getMetrics();

        GroupMetric metric = new GroupMetric();
        double duration = exec.getExecMetric().getLast();
        metric.setDuration(duration);
        metric.setDbThroughput(exec.getDBWriteMetric().getThroughput());
        metric.setTagThroughput(exec.getTagWriteMetric().getThroughput());
        metric.setPath(e.getGroupPath());
        metric.setProjectName(projectName);

        synchronized (projectGroups){
            projectGroups.put(projectName, e.getGroupPath(), metric);
        }

        if (duration >= EXEC_THRESHOLD) {
            boolean pathMatch = false;
            // computeIfAbsent on the concurrent map creates each project's queue once even under
            // concurrent calls.
            final Queue<GroupMetric> queue = longRunning.computeIfAbsent(projectName, k -> Queues.synchronizedQueue(EvictingQueue.<GroupMetric>create(10)));
            // Iterating a Guava synchronized queue requires holding its lock by hand, and holding
            // it also keeps the check-then-add atomic.
            synchronized (queue) {
                for (GroupMetric next : queue) {
                    // A path already queued only gets its new duration and keeps its place, so
                    // repeated slow runs of one group take a single slot.
                    if (next.getPath().equals(e.getGroupPath())) {
                        next.setDuration(duration);
                        pathMatch = true;
                        break;
                    }
                }
                if (!pathMatch)
                    queue.add(metric);
            }

        }
    }

    public void remove(final String projectName, final String groupPath) {
        synchronized (projectGroups) {
            projectGroups.remove(projectName, groupPath);
        }
    }

    List<GroupMetric> getMetrics(final String projectName) {
        synchronized (projectGroups) {
            // The copy is taken under the lock so callers can iterate it freely; an unknown
            // project yields an empty list.
            return Lists.newArrayList(projectGroups.row(projectName).values());
        }
    }

    public List<GroupMetric> getLongRunningGroups(final String projectName){
        return Lists.newArrayList(longRunning.getOrDefault(projectName, Queues.newArrayDeque()));
    }
}
