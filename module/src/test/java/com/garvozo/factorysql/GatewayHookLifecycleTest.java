package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.model.GroupStopReason;
import com.garvozo.ignition.gateway.host.GatewayHost;
import com.garvozo.ignition.gateway.project.ProjectManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The gateway hook's lifecycle in the stand-in gateway host, on a project folder holding one
 * group, with a licence that refuses.
 */
class GatewayHookLifecycleTest {

    @Test
    void hookStartsBehindTheLicenceFollowsTheFolderAndShutsDown(@TempDir Path dir) throws Exception {
        GatewayFixture f = GatewayFixture.start(dir, new GroupConfig("standard", "Group1"));
        Path projectDir = f.projectDir();
        GatewayHost host = f.host();
        FactorySQLGatewayHook hook = f.hook();
        ProjectRunner runner = f.runner();

        // The licence refuses, so the project does not run and its group stays stopped.
        assertEquals(GroupStopReason.Demo, runner.getProjectRunState());
        assertEquals(1, runner.getGroupCount());
        assertEquals(0, runner.countMatching(g -> g.getState() == GroupState.RUNNING));

        // The project's own enabled setting passes no licence check.
        ProjectManager projects = host.getContext().getProjectManager();
        Files.writeString(projectDir.resolve("project.properties"), "enabled=false\n");
        projects.rescan();
        assertEquals(GroupStopReason.Project_Not_Enabled, runner.getProjectRunState());
        Files.writeString(projectDir.resolve("project.properties"), "enabled=true\n");
        projects.rescan();
        assertEquals(GroupStopReason.Demo, runner.getProjectRunState());

        // Created, modified and deleted group files reach the runner.
        GatewayFixture.writeGroup(projectDir, new GroupConfig("standard", "Group2"));
        projects.rescan();
        assertEquals(2, runner.getGroupCount());
        Path group2 = projectDir.resolve("com.garvozo.sqlbridge/transaction-groups/Group2.xml");
        Files.writeString(group2, "not a group");
        projects.rescan();
        assertEquals(1, runner.countMatching(g -> g.getState() == GroupState.FATALLY_ERRORED));
        Files.delete(group2);
        projects.rescan();
        assertEquals(1, runner.getGroupCount());

        host.stop();
        assertTrue(hook.getProject("plant").isEmpty());
        assertEquals(0, runner.countMatching(g -> g.getState() == GroupState.RUNNING));
    }
}
