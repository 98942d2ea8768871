/*
 * Serves two JSON status endpoints, both restricted to the status section, that report SQL bridge
 * group states and throughput per project. mountRoutes must run before either handler is
 * reachable. Each handler fetches the module hook by its module id, reads current group states
 * from the hook's status object and metrics from its StatusMetricListener, and builds a
 * JSONObject. The projects route counts groups per state category for every project manifest,
 * while the detail route lists each group of one project and attaches serialized errors to errored
 * ones.
 */
package com.garvozo.factorysql.web;

import com.garvozo.factorysql.FactorySQLGatewayHook;
import com.garvozo.factorysql.common.status.GroupMetric;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.ignition.common.gson.Gson;
import com.garvozo.ignition.common.gson.GsonBuilder;
import com.garvozo.ignition.common.project.ProjectInvalidException;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.project.ProjectNotFoundException;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.gateway.dataroutes.RequestContext;
import com.garvozo.ignition.gateway.dataroutes.RouteGroup;
import com.garvozo.ignition.gateway.dataroutes.WicketAccessControl;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.web.pages.status.serializers.ExceptionSerializer;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlBridgeStatusRoutes {
    private final RouteGroup routes;
    /**
     * Used only in getProjectDetails, to turn a group's Throwable into a JSON string.
     */
    private Gson gson;

    public SqlBridgeStatusRoutes(GatewayContext context, RouteGroup group) {
        this.routes = group;
        // A type hierarchy adapter makes every Throwable subclass go through ExceptionSerializer,
        // not only Throwable itself.
        this.gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Throwable.class, new ExceptionSerializer())
            .create();
    }

    public void mountRoutes() {
        routes.newRoute("/status/projects")
            .handler(this::getProjects)
            .type("application/json")
            .restrict(WicketAccessControl.STATUS_SECTION)
            .mount();

        // The ":name" segment is read back with request.getParameter("name") in getProjectDetails.
        routes.newRoute("/status/project/:name")
                .handler(this::getProjectDetails)
                .type("application/json")
                .restrict(WicketAccessControl.STATUS_SECTION)
                .mount();
    }

    private JSONObject getProjects(RequestContext request, HttpServletResponse httpServletResponse) throws JSONException {
        GatewayContext context = request.getGatewayContext();
        // The cast throws ClassCastException if the module's hook is of another type.
        FactorySQLGatewayHook fsql = (FactorySQLGatewayHook) context
                .getModuleManager()
                .getModule("com.garvozo.sqlbridge")
                .getHook();

        JSONArray projects = new JSONArray();
        final Map<String, ResourceCollectionManifest> manifests = context.getProjectManager().getProjectManifests();
        // Each manifest key is used as the project name when querying the hook and the listener.
        manifests.forEach((name, m) -> {
            // Any exception while building one project's entry drops only that project; the
            // remaining manifests are still listed.
            try {
                // Counters are AtomicInteger so the lambdas below can change them while the
                // references stay effectively final.
                AtomicInteger running = new AtomicInteger();
                AtomicInteger nonRunning = new AtomicInteger();
                AtomicInteger errored = new AtomicInteger();

                // A null status leaves all three counts at zero, so the project is skipped below.
                Optional.ofNullable(fsql.getStatus(name)).ifPresent(status -> {
                    status.getCurrentStates().forEach((state, value) -> {
                        // Each state adds the number of group paths in it, so RUNNING with 2 paths
                        // plus ERRORED with 1 gives running=2, errored=1, nonRunning=0.
                        if (isRunning(state))
                            running.getAndAdd(value.size());
                        //Some of the lifecycle states are not quite as negative behavior
                        else if (isErrored(state))
                            errored.getAndAdd(value.size());
                        else
                            nonRunning.getAndAdd(value.size());
                    });
                });

                // Projects with no groups in any state are left out of the array entirely.
                if (running.get() == 0 && errored.get() == 0 && nonRunning.get() == 0)
                    return;

                JSONObject project = new JSONObject();
                project.put("name", name);

                project.put("running", running.get()).put("nonRunning", nonRunning.get()).put("errored", errored.get());

                List<GroupMetric> metrics = fsql.getStatusMetricListener().getMetrics(name);
                project.put("dbThroughput", sumDbThroughput(metrics));
                project.put("tagThroughput", sumTagThroughput(metrics));

                projects.put(project);
            } catch (Exception e) {
                //unable to get project, we shouldn't really worry about this though???
            }
        });

        // Response shape is {"projects":[{name, running, nonRunning, errored, dbThroughput,
        // tagThroughput}, ...]}.
        return new JSONObject()
            .put("projects", projects);
    }

    private boolean isRunning(GroupState state) {
        return GroupState.RUNNING.equals(state);
    }

    private boolean isErrored(GroupState state) {
        return GroupState.ERRORED.equals(state) || GroupState.FATALLY_ERRORED.equals(state);
    }

    /**
     * Only positive values are summed, so [2.5, -1, 0, 1.5] gives 4.0 and an empty list gives 0.0.
     */
    private double sumDbThroughput(List<GroupMetric> metrics){
        return metrics.stream()
                .map(GroupMetric::getDbThroughput)
                .filter(d -> d > 0)
                .reduce(0d, (sum, t) -> sum + t);
    }

    private double sumTagThroughput(List<GroupMetric> metrics){
        return metrics.stream()
                .map(GroupMetric::getTagThroughput)
                .filter(d -> d > 0)
                .reduce(0d, (sum, t) -> sum + t);
    }

    /**
     * An unknown name fails with ProjectNotFoundException before any JSON is built.
     */
    private JSONObject getProjectDetails(RequestContext request, HttpServletResponse response) throws JSONException, ProjectNotFoundException, ProjectInvalidException {
        GatewayContext context = request.getGatewayContext();
        FactorySQLGatewayHook fsql = (FactorySQLGatewayHook) context
            .getModuleManager()
            .getModule("com.garvozo.sqlbridge")
            .getHook();

        String projectName = request.getParameter("name");

        // The resolved project is used only for its name in each group entry.
        RuntimeResourceCollection project = context.getProjectManager().getProject(projectName, 0)
                .orElseThrow(() -> new ProjectNotFoundException(projectName))
                .validateOrThrow();

        JSONObject projectDetail = new JSONObject();
        projectDetail.put("name", projectName);

        JSONArray longestRunning = new JSONArray();
        for (GroupMetric m : fsql.getStatusMetricListener().getLongRunningGroups(projectName)){
            JSONObject metric = new JSONObject();
            metric.put("path", m.getPath());
            metric.put("duration", m.getDuration());
            longestRunning.put(metric);
        }
        projectDetail.put("longestRunningGroups", longestRunning);

        JSONArray running;
        JSONArray nonRunning;
        JSONArray errored;

        // The arrays are created inline while being attached, so groups appended to them in the
        // lambda below appear in projectDetail.
        projectDetail.put("running", running = new JSONArray())
                .put("nonRunning", nonRunning = new JSONArray())
                .put("errored", errored = new JSONArray());

        Optional.ofNullable(fsql.getStatus(projectName)).ifPresent(status -> {
            status.getCurrentStates()
                    .forEach((state, value) -> {
                        value.forEach(path -> {
                            JSONObject group = new JSONObject();
                            // A group whose fields throw while being added is skipped; the other
                            // groups still go out.
                            try {
                                group.put("path", path);
                                group.put("project", project.getName());
                                group.put("state", state.name());
                                // Same split as isRunning and isErrored: RUNNING, then ERRORED or
                                // FATALLY_ERRORED, and every other state counts as non-running.
                                if (GroupState.RUNNING.equals(state)) {
                                    running.put(group);
                                } else if (GroupState.ERRORED.equals(state) || GroupState.FATALLY_ERRORED.equals(state)) {
                                    // Errors are looked up by group path; with no entry the group
                                    // is sent without an "error" key, and with one the key holds a
                                    // JSON string, not a nested object.
                                    Throwable error = status.getErrors().get(path);
                                    if (error != null) {
                                        group.put("error", gson.toJson(error));
                                    }
                                    errored.put(group);
                                }else
                                    nonRunning.put(group);
                            } catch (Exception e) {
                                // groups that fail to serialize are skipped
                            }
                        });
                    });
        });

        // Totals use the same positive-only sums as the projects route.
        List<GroupMetric> metrics = fsql.getStatusMetricListener().getMetrics(projectName);
        projectDetail.put("dbThroughput", sumDbThroughput(metrics));
        projectDetail.put("tagThroughput", sumTagThroughput(metrics));

        return new JSONObject().put("projectDetail", projectDetail);
    }
}
