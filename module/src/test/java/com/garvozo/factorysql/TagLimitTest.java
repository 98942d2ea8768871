package com.garvozo.factorysql;

import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.types.GroupState;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.ItemGroups.await;
import static com.garvozo.factorysql.ItemGroups.group;
import static com.garvozo.factorysql.ItemGroups.opc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The tag limit of the module licence stops the groups that pass it. The licence details are
 * built here and handed on as the hook does on a licence change; the host's licence still refuses.
 */
class TagLimitTest {

    /** What the hook does with a new licence: the tracker takes its tag limit, the runner the licence. */
    private static void licence(GatewayFixture f, int tags) {
        SqlBridgeLicense licence = new SqlBridgeLicense(key -> key.equals("tags") ? String.valueOf(tags) : null);
        f.hook().getTagLicenseTracker().updateLimit(licence.getTagLimit());
        f.runner().updateLicense(licence);
    }

    private static long in(ProjectRunner runner, GroupState state) {
        return runner.countMatching(g -> g.getState() == state);
    }

    @Test
    void tagLimitStopsTheGroupsThatPassIt(@TempDir Path dir) throws Exception {
        try (GatewayFixture f = GatewayFixture.start(dir,
                group("limit_a", opc("limit_1"), opc("limit_2")),
                group("limit_b", opc("limit_3"), opc("limit_4"), opc("limit_5")))) {
            TagLicenseTracker tracker = f.hook().getTagLicenseTracker();
            licence(f, 3);
            ProjectRunner runner = f.enable();
            // whichever group starts first fits in the limit; the other would pass it
            assertTrue(await(() -> in(runner, GroupState.TAG_LIMIT_EXCEEDED) == 1));
            assertTrue(await(() -> in(runner, GroupState.RUNNING) == 1));
            assertTrue(tracker.getRegistered() <= 3);

            licence(f, 10);
            assertTrue(await(() -> in(runner, GroupState.RUNNING) == 2));
            assertEquals(5, tracker.getRegistered());

            // a limit lowered below the registered tags stops groups until the rest fit in it
            licence(f, 4);
            assertEquals(1, in(runner, GroupState.TAG_LIMIT_EXCEEDED));
            assertEquals(1, in(runner, GroupState.RUNNING));
            assertTrue(tracker.getRegistered() <= 4);
        }
    }
}
