/*
 * Drives the module's gateway services end to end, against the MariaDB table the fixture's
 * datasource points at and OPC values set through the host's OPC manager. The services covered are
 * designer RPC calls with the notifications pushed to their session, the HTTP status routes and
 * status entities, the system.groups script functions, and the event-stream database handler.
 * Tests that write rows drop their table first, then start a GatewayFixture in a temporary folder.
 * Tests that need running groups call enable. Checks that depend on group executions poll with
 * await, because groups run on their own timer and results arrive later.
 */
package com.garvozo.factorysql;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig.Column;
import com.garvozo.eventstream.gateway.EventStreamManager;
import com.garvozo.factorysql.clientcomm.SessionGroupStatisticsListener;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupValueChangeEvent;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.project.ProjectManager;

import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import com.codahale.metrics.Gauge;
import com.garvozo.ignition.gateway.model.entity.Entity;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The gateway's services to designers, scripts, web pages and the event stream. */
class GatewayServicesTest {
    /**
     * Used both as the module id passed to invokeRpc and as the folder under the project where
     * group resource files go, as the Bad.xml path in webStatusAndStatusEntities shows.
     */
    private static final String MODULE = "com.garvozo.sqlbridge";
    /**
     * Shared by the tag definition in tankGroup and by the tests that set and read the OPC value,
     * so a value set on this node is what the group's item reads.
     */
    private static final BasicServerNodeId TANK = new BasicServerNodeId("PlantOPC", "ns=1;s=Tank1");

    /** A standard group inserting the OPC item Tank1 into the table every second. */
    static GroupConfig tankGroup(String name, String table) {
        // With the update rate of 1.0 in SEC units the group executes every second. Its data
        // source is the fixture's, so the rows land in the same database that the rows helper and
        // dropTables reach.
        GroupConfig g = new GroupConfig("standard", name);
        g.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        g.setPropertyValue(CommonGroupProperties.TABLE_NAME, table);
        g.setPropertyValue(CommonGroupProperties.DATA_SOURCE, GatewayFixture.DATASOURCE);
        g.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 1.0);
        g.setPropertyValue(CommonGroupProperties.UPDATE_UNITS, TimeUnits.SEC);
        // The tag takes its server name and item path from TANK, which ties the item to the values
        // the tests write with setValue.
        TagDefinition tank = new TagDefinition("Tank1", TagType.OPC);
        tank.setAttribute(TagProp.OPCServer, new BasicQualifiedValue(TANK.getServerName()));
        tank.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue(TANK.getNodeId()));
        // The item's target column is tank_level, typed Float8, so the 4.5 and 1.5 set by the
        // tests are stored as doubles.
        ItemConfig item = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tank);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, "tank_level");
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        // Items go in as an array, here of one element, so the group has exactly one configured
        // item.
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[] {item});
        return g;
    }

    /**
     * Scans every notification pushed so far, not only new ones. So after pushed.clear() it only
     * sees pushes that arrive later. The first value of each "groupstate" push is cast to
     * GroupStateChangeEvent.
     */
    private static boolean stateSeen(Queue<ClientReqSession.Notification> pushed, GroupState state) {
        return pushed.stream().filter(n -> n.name().equals("groupstate"))
            .anyMatch(n -> ((GroupStateChangeEvent) n.values()[0]).getState() == state);
    }

    /** The designer's RPC calls and the pushes its session receives. */
    @Test
    void rpcThroughTheProtoSerializerAndPushesToTheSession(@TempDir Path dir) throws Exception {
        // Dropping the table makes each run start without rows from an earlier run.
        GatewayFixture.dropTables("svc_rpc");
        try (GatewayFixture f = GatewayFixture.start(dir, tankGroup("Tanks", "svc_rpc"))) {
            // Set before enable so the group's first execution already reads 4.5, the value the
            // live-value check below waits for.
            f.host().getContext().getOpcManager().setValue(TANK, new BasicQualifiedValue(4.5));
            f.enable();
            ClientReqSession session = new ClientReqSession("designer-1", f.host().getContext());
            // A concurrent queue lets pushes be added by the session while the test thread streams
            // over the same queue in its checks.
            Queue<ClientReqSession.Notification> pushed = new ConcurrentLinkedQueue<>();
            session.addNotificationListener(pushed::add);
            ResourceId id = new ResourceId(GatewayFixture.PROJECT, ModuleMeta.RESOURCE_TYPE, "Tanks");
            // Waiting until the group runs means the state pushed when watching starts is RUNNING
            // rather than an earlier state.
            await(10, "the group to run", () -> f.runner().countMatching(g -> g.getState() == GroupState.RUNNING) == 1);

            // The listener set on the session is started by it and hears the project's groups.
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "startWatchingGroupStates");
            // The RPC leaves its listener on the session under the attribute "groupMetrics", bound
            // to the session's id.
            SessionGroupStatisticsListener listener = (SessionGroupStatisticsListener) session.getAttribute("groupMetrics");
            assertEquals("designer-1", listener.getSessionId());
            // Checked without await: the current state of the already running group is pushed
            // during the RPC call itself.
            assertTrue(stateSeen(pushed, GroupState.RUNNING));

            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "setStatsMonitoredGroups", List.of(id));
            // The empty int array is passed as the LiveValueRequest's second argument.
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "setLiveValueMonitor", new LiveValueRequest(id, new int[0]));
            await(10, "statistics", () -> pushed.stream().anyMatch(n -> n.name().equals("groupstatistics")));
            // Durations are seconds: the quick group's run takes well under one.
            double last = pushed.stream().filter(n -> n.name().equals("groupstatistics")).findFirst()
                .map(n -> ((GroupMetricsChangeEvent) n.values()[0]).getMetrics().getExecMetric().getLast()).orElseThrow();
            // Shows that durations are reported in seconds. A value in milliseconds would be far
            // above 1.0 even for a fast run.
            assertTrue(last < 1.0, "last duration " + last);
            // Matches a "groupvalues" push holding any value array whose first entry equals 4.5,
            // the OPC value set before enabling.
            await(10, "live values", () -> pushed.stream().anyMatch(n -> n.name().equals("groupvalues")
                && ((GroupValueChangeEvent) n.values()[0]).getValues().values().stream()
                    .anyMatch(v -> v.length > 0 && Double.valueOf(4.5).equals(v[0].getValue()))));

            // writeToItem resolves the group by id and the item by its name, Tank1, and writes
            // through to the OPC node. Reading TANK then returns 7.5.
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "writeToItem", id, "Tank1", new BasicQualifiedValue(7.5));
            assertEquals(7.5, f.host().getContext().getOpcManager().read(TANK).getValue());

            // The first toggle pauses the group and the second one resumes it, so the restart
            // below starts from a running group.
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "toggleGroupsPaused", List.of(id));
            await(10, "the pause", () -> stateSeen(pushed, GroupState.PAUSED));
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "toggleGroupsPaused", List.of(id));
            // Clearing here drops the earlier RUNNING pushes, so the wait below can only succeed
            // on a push caused by the restart.
            pushed.clear();
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session, "restartGroups", List.of(id));
            await(10, "the restart", () -> stateSeen(pushed, GroupState.RUNNING));

            ResourceId unknown = new ResourceId(GatewayFixture.PROJECT, ModuleMeta.RESOURCE_TYPE, "Nope");
            // A group id that is not in the project makes writeToItem fail with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, session,
                "writeToItem", unknown, "Tank1", new BasicQualifiedValue(1.0)));
            // The same call routed to a project that is not loaded fails too. Only some exception
            // is expected here.
            assertThrows(Exception.class, () -> f.host().invokeRpc(MODULE, "other", session, "restartGroups", List.of(id)));
        }
    }

    /**
     * Each call builds a new client and sends a GET to the module's routes under /data/fsql on
     * localhost.
     */
    private static HttpResponse<String> request(int port, String path) throws Exception {
        return HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/data/fsql" + path)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The body is passed as the assertion message, so a failing status shows the server's reply
     * before any JSON parsing is tried.
     */
    private static JSONObject get(int port, String path) throws Exception {
        HttpResponse<String> r = request(port, path);
        assertEquals(200, r.statusCode(), r.body());
        return new JSONObject(r.body());
    }

    /** The status routes answer JSON from the running groups; the status entity has gauges. */
    @Test
    void webStatusAndStatusEntities(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("svc_web");
        // There are three resources: the tank group, a group of type "nosuch" that cannot be
        // built, and Bad.xml, written next and picked up by the rescan.
        try (GatewayFixture f = GatewayFixture.start(dir, tankGroup("Tanks", "svc_web"), new GroupConfig("nosuch", "Unknown"))) {
            f.host().getContext().getOpcManager().setValue(TANK, new BasicQualifiedValue(1.5));
            Files.writeString(f.projectDir().resolve(MODULE + "/transaction-groups/Bad.xml"), "not a group");
            f.host().getContext().getProjectManager().rescan();
            // Every request below goes to the port that serve returns.
            int port = f.host().serve(0);
            // Behind the licence the group is listed as not running.
            JSONObject stopped = get(port, "/status/projects").getJSONArray("projects").getJSONObject(0);
            // Before enable only the tank group counts as not running. The two broken resources
            // are counted as errored instead.
            assertEquals(0, stopped.getInt("running"));
            assertEquals(1, stopped.getInt("nonRunning"));
            f.enable();
            // Throughput only becomes positive once an execution has written to the database, so
            // the test polls until then.
            await(10, "metrics", () -> get(port, "/status/projects").getJSONArray("projects").getJSONObject(0).getDouble("dbThroughput") > 0);

            JSONObject project = get(port, "/status/projects").getJSONArray("projects").getJSONObject(0);
            assertEquals(GatewayFixture.PROJECT, project.getString("name"));
            assertEquals(1, project.getInt("running"));
            // Both Unknown and Bad count as errored, so the running and errored totals cover all
            // three resources.
            assertEquals(2, project.getInt("errored"));
            JSONObject detail = get(port, "/status/project/" + GatewayFixture.PROJECT).getJSONObject("projectDetail");
            // Files that are no group are listed each with its own path and error.
            List<String> errored = new ArrayList<>();
            // Each entry becomes "path: true" or "path: false", depending on whether its error
            // names a missing group type. Only Unknown's does, while Bad fails for its content.
            detail.getJSONArray("errored").forEach(e -> errored.add(((JSONObject) e).getString("path") + ": "
                + ((JSONObject) e).getString("error").contains("Group type does not exist")));
            assertEquals(List.of("Bad: false", "Unknown: true"), errored.stream().sorted().toList());
            // The errored groups still carry an id built from the project, the resource type and
            // their full path, so the runner tracks them by resource.
            assertEquals(2, f.runner().countMatching(g -> g.getState() == GroupState.FATALLY_ERRORED
                && new ResourceId(GatewayFixture.PROJECT, ModuleMeta.RESOURCE_TYPE, g.getFullPath()).equals(g.getId())));
            JSONObject group = detail.getJSONArray("running").getJSONObject(0);
            assertEquals("Tanks", group.getString("path"));
            assertEquals("RUNNING", group.getString("state"));
            assertTrue(detail.getDouble("dbThroughput") > 0);
            // An unknown project name answers 404 rather than an empty JSON body.
            assertEquals(404, request(port, "/status/project/nowhere").statusCode());

            // The "Transaction Groups" child of the status entity has gauges counting groups by
            // state, plus one child per group resource, errored ones included.
            Entity groups = f.host().getContext().getEntityManager().getStatusEntity().getChildren()
                .filter(e -> e.getName().equals("Transaction Groups")).findFirst().orElseThrow();
            assertEquals(1L, ((Gauge<?>) groups.getMetrics().get("running").get()).getValue());
            assertEquals(2L, ((Gauge<?>) groups.getMetrics().get("fatallyErrored").get()).getValue());
            assertEquals(List.of("Bad", "Tanks", "Unknown"), groups.getChildren().map(Entity::getName).sorted().toList());
            Entity tanks = groups.getChildren().filter(e -> e.getName().equals("Tanks")).findFirst().orElseThrow();
            assertEquals("RUNNING", ((Gauge<?>) tanks.getMetrics().get("state").get()).getValue());
        }
    }

    /** System.groups as the script manager exposes it, and as a client calls it over RPC. */
    @Test
    void systemGroupsLoadsAndRemovesGroupResources(@TempDir Path dir) throws Exception {
        // loadFromFile takes a file path string, so the classpath resources are turned into
        // filesystem paths.
        String xml = Path.of(GatewayServicesTest.class.getResource("/legacy/legacy_project.xml").toURI()).toString();
        String csv = Path.of(GatewayServicesTest.class.getResource("/legacy/legacy_groups.csv").toURI()).toString();
        try (GatewayFixture f = GatewayFixture.start(dir, new GroupConfig("standard", "Existing"))) {
            ScriptManager scripts = f.host().getContext().getScriptManager();
            ProjectManager projects = f.host().getContext().getProjectManager();
            ResourcePath line1 = new ResourcePath(ModuleMeta.RESOURCE_TYPE, "Plant/Area1/Line1");
            // Re-reads the project's group resources on each call and sorts their paths, so the
            // checks compare resource files, not runner state.
            Supplier<List<String>> groups = () -> projects.getProject(GatewayFixture.PROJECT).orElseThrow()
                .getResourcesOfType(ModuleMeta.RESOURCE_TYPE).stream().map(r -> r.getResourcePath().getPath().toString())
                .sorted().toList();

            // The CSV is loaded through the script manager and the XML over RPC from a client
            // session, both with mode 1. This adds Imported/Tank Farm and Plant/Area1/Line1 beside
            // Existing.
            scripts.invoke("system.groups.loadFromFile", GatewayFixture.PROJECT, csv, 1);
            f.host().invokeRpc(MODULE, GatewayFixture.PROJECT, new ClientReqSession("client", f.host().getContext()),
                "loadFromFile", GatewayFixture.PROJECT, xml, 1);
            assertEquals(List.of("Existing", "Imported/Tank Farm", "Plant/Area1/Line1"), groups.get());
            assertEquals(3, f.runner().countMatching(g -> g.getState() != GroupState.FATALLY_ERRORED));

            // "Ignore" keeps a group of the same path, "overwrite" replaces it.
            Files.write(projects.fileOf(line1), Files.readAllBytes(projects.fileOf(new ResourcePath(ModuleMeta.RESOURCE_TYPE, "Existing"))));
            // Line1's file now holds Existing's content, so no group named Line1 remains. Mode 1
            // keeps that file, and mode 0 writes the XML's Line1 back over it.
            projects.rescan();
            scripts.invoke("system.groups.loadFromFile", GatewayFixture.PROJECT, xml, 1);
            assertEquals(0, f.runner().countMatching(g -> g.getName().equals("Line1")));
            scripts.invoke("system.groups.loadFromFile", GatewayFixture.PROJECT, xml, 0);
            assertEquals(1, f.runner().countMatching(g -> g.getName().equals("Line1")));

            // "Replace all" leaves only the file's groups.
            scripts.invoke("system.groups.loadFromFile", GatewayFixture.PROJECT, xml, 2);
            // Mode 2 removed Existing and the CSV's group, leaving only the one group the XML
            // holds.
            assertEquals(List.of("Plant/Area1/Line1"), groups.get());
            assertEquals(1, f.runner().getGroupCount());

            // A path that names no group is passed over without an error, while the known path is
            // removed.
            scripts.invoke("system.groups.removeGroups", GatewayFixture.PROJECT, List.of("Plant/Area1/Line1", "Not/There"));
            assertEquals(List.of(), groups.get());
            assertEquals(0, f.runner().getGroupCount());
        }
    }

    /**
     * Formats columns one to three as "id reading line". A missing table makes executeQuery throw
     * SQLException, which the first event check relies on.
     */
    private static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = GatewayFixture.jdbc(); ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                rows.add(rs.getInt(1) + " " + rs.getDouble(2) + " " + rs.getString(3));
            }
        }
        return rows;
    }

    /** The database handler registered with the event-stream module writes the events to a table. */
    @Test
    void eventStreamDatabaseHandler(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("svc_events");
        String handler = "com.garvozo.sqlbridge.datasource";
        // Each column's value is an expression over the event. reading doubles event.data.value,
        // so 1.5 becomes 3.0 and 4 becomes 8.0.
        List<Column> columns = List.of(new Column("id", "Int4", ExpressionValue.expressionField("{event.data.id}")),
            new Column("reading", "Float8", ExpressionValue.expressionField("{event.data.value} * 2")),
            new Column("line", "String", ExpressionValue.expressionField("{event.metadata.line}")));
        List<EventPayload> events = List.of(new EventPayload(Map.of("id", 1, "value", 1.5), Map.of("line", "L1")),
            new EventPayload(Map.of("id", 2, "value", 4), Map.of("line", "L2")));
        String query = "SELECT id, reading, line FROM svc_events ORDER BY id";
        try (GatewayFixture f = GatewayFixture.start(dir)) {
            EventStreamManager stream = EventStreamManager.get(f.host().getContext());
            DatabaseHandlerConfig insert = new DatabaseHandlerConfig(DatabaseHandlerConfig.Mode.INSERT, true,
                GatewayFixture.DATASOURCE, "svc_events", true, true, "t_stamp", columns, List.of());

            // With the last argument true nothing is written. The table is not even created, so
            // the query below fails.
            stream.run(handler, insert.toJson(), events, true);
            assertThrows(SQLException.class, () -> rows(query));
            stream.run(handler, insert.toJson(), events, false);
            // With false both events are inserted, and the filter on t_stamp shows the handler
            // filled that column.
            assertEquals(List.of("1 3.0 L1", "2 8.0 L2"), rows("SELECT id, reading, line FROM svc_events WHERE t_stamp IS NOT NULL ORDER BY id"));
            // Another run with true leaves the row count at two.
            stream.run(handler, insert.toJson(), events.subList(0, 1), true);
            assertEquals(2, rows(query).size());

            DatabaseHandlerConfig update = new DatabaseHandlerConfig(DatabaseHandlerConfig.Mode.UPDATE, true,
                GatewayFixture.DATASOURCE, "svc_events", true, false, "",
                List.of(new Column("line", "String", ExpressionValue.staticField("done"))),
                List.of(new Column("id", "<", ExpressionValue.expressionField("{event.data}"))));
            // The event's data is the number 2 and the where column compares id < 2, so only row 1
            // gets the static line "done".
            stream.run(handler, update.toJson(), List.of(new EventPayload(2, Map.of())), false);
            assertEquals(List.of("1 3.0 done", "2 8.0 L2"), rows(query));

            // Refused: a missing table without auto-create, an update without a where clause.
            DatabaseHandlerConfig noCreate = new DatabaseHandlerConfig(DatabaseHandlerConfig.Mode.INSERT, true,
                GatewayFixture.DATASOURCE, "svc_missing", false, false, "", columns, List.of());
            // Inserting into a table that does not exist fails with IllegalStateException when the
            // config does not allow creating it.
            assertThrows(IllegalStateException.class, () -> stream.run(handler, noCreate.toJson(), events, false));
            DatabaseHandlerConfig noWhere = new DatabaseHandlerConfig(DatabaseHandlerConfig.Mode.UPDATE, true,
                GatewayFixture.DATASOURCE, "svc_events", true, false, "", columns, List.of());
            // An UPDATE config with an empty where list is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> stream.run(handler, noWhere.toJson(), events, false));
        }
    }
}
