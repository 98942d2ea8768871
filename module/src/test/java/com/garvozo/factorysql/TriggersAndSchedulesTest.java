package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.AsyncTriggerMode;
import com.garvozo.factorysql.common.types.ExecutionScheduleMode;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.common.types.TriggerComparisonEnum;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;

import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.S5Groups.await;
import static com.garvozo.factorysql.S5Groups.count;
import static com.garvozo.factorysql.S5Groups.cycle;
import static com.garvozo.factorysql.S5Groups.get;
import static com.garvozo.factorysql.S5Groups.group;
import static com.garvozo.factorysql.S5Groups.opc;
import static com.garvozo.factorysql.S5Groups.rows;
import static com.garvozo.factorysql.S5Groups.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * G9: value triggers in each mode, with one-shot, prevent-first and reset; the async trigger and a
 * chain of both; the fixed rate and a time-of-day schedule; the success and failure handshakes.
 * Each group inserts one row per triggered execution into its own table.
 */
class TriggersAndSchedulesTest {

    private static GroupConfig triggered(String table, int flags, String trigger, TriggerMode mode) throws Exception {
        GroupConfig g = group(table, opc(table + "_t"), opc(table + "_v"));
        g.setPropertyValue(CommonGroupProperties.GROUP_EXECUTION_FLAGS, flags);
        g.setPropertyValue(CommonGroupProperties.TRIGGER_PATH, trigger);
        g.setPropertyValue(CommonGroupProperties.TRIGGER_MODE, mode);
        return g;
    }

    @Test
    void triggersSchedulesAndHandshakes(@TempDir Path dir) throws Exception {
        // not equal to zero, writing the reset value back
        GroupConfig nz = triggered("s5_nz", 2 | 32, "s5_nz_t", TriggerMode.NotEqualZero);
        // equal to zero, one-shot
        GroupConfig eq = triggered("s5_eq", 2 | 16, "s5_eq_t", TriggerMode.EqualsZero);
        // custom: active above 10, inactive below 5, one-shot
        GroupConfig cu = triggered("s5_cu", 2 | 16, "s5_cu_t", TriggerMode.Custom);
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_VALUE, 10.0);
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_RESET_VALUE, 5.0);
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_INACTIVE_COMPARE, TriggerComparisonEnum.LessThan);
        // any change, the first execution prevented
        GroupConfig any = triggered("s5_any", 2 | 256, "s5_any_t", TriggerMode.AnyChange);
        // async on the value item only, and the async trigger chained with a value trigger
        GroupConfig as = triggered("s5_as", 4, "", TriggerMode.NotEqualZero);
        as.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_MODE, AsyncTriggerMode.Custom);
        as.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, new String[]{"s5_as_v"});
        GroupConfig ch = triggered("s5_ch", 4 | 2, "s5_ch_t", TriggerMode.NotEqualZero);
        ch.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_MODE, AsyncTriggerMode.Custom);
        ch.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, new String[]{"s5_ch_v"});
        // success handshake to an OPC item of a triggered group; failure handshake to a tag
        // reference of a group whose table is missing
        GroupConfig hs = triggered("s5_hs", 2 | 32 | 64, "s5_hs_t", TriggerMode.NotEqualZero);
        hs.setPropertyValue(CommonGroupProperties.HANDSHAKE_PATH, "s5_hs_v");
        hs.setPropertyValue(CommonGroupProperties.HANDSHAKE_VALUE, 7.0);
        ItemConfig failTag = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        failTag.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]s5_fail_tag");
        failTag.setPropertyValue(CommonItemProperties.TARGET_NAME, "fail_tag");
        failTag.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
        GroupConfig fail = group("s5_fail", opc("s5_fail_v"), failTag);
        fail.setPropertyValue(CommonGroupProperties.GROUP_EXECUTION_FLAGS, 128);
        fail.setPropertyValue(CommonGroupProperties.AUTO_CREATE_TABLE, false);
        fail.setPropertyValue(CommonGroupProperties.FAILURE_HANDSHAKE_PATH, "s5_fail_tag");
        fail.setPropertyValue(CommonGroupProperties.FAILURE_HANDSHAKE_VALUE, 9.0);
        // a time-of-day schedule covering the whole day, and one an hour away from now, in the forms the field documents
        GroupConfig day = group("s5_day", opc("s5_day_v"));
        day.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.SCHEDULE);
        day.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE, "12am-12pm, 12pm-24:00, 3:15pm, 15:30");
        // a value trigger without a path, and one on an item that the OPC server does not hold
        GroupConfig nopath = triggered("s5_nopath", 2, "", TriggerMode.NotEqualZero);
        GroupConfig bad = triggered("s5_bad", 2, "s5_bad_t", TriggerMode.NotEqualZero);
        GroupConfig later = group("s5_later", opc("s5_later_v"));
        later.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.SCHEDULE);
        LocalTime away = LocalTime.now().plusHours(1);
        later.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE, away.format(DateTimeFormatter.ofPattern("h:mma", Locale.US)));

        try (GatewayFixture f = GatewayFixture.start(dir, nz, eq, cu, any, as, ch, hs, fail, day, later, nopath, bad)) {
            for (String t : new String[]{"s5_nz", "s5_eq", "s5_cu", "s5_any", "s5_as", "s5_ch", "s5_hs", "s5_fail", "s5_day", "s5_later"}) {
                set(f, t + "_t", t.equals("s5_eq") ? 1 : 0);
                set(f, t + "_v", 1);
            }
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]s5_fail_tag"), new BasicQualifiedValue(0));
            ProjectRunner runner = f.enable();
            // every group but the one scheduled later has run once
            assertTrue(await(() -> runner.countMatching(g -> g.getState() == GroupState.RUNNING || g.getState() == GroupState.ERRORED) == 10));
            assertEquals(1, runner.countMatching(g -> g.getState() == GroupState.FATALLY_ERRORED), "no trigger path");

            // fixed rate (100 ms) and the schedule that covers now run; the failure handshake is written
            assertTrue(await(() -> {
                try {
                    return count("s5_day") >= 3;
                } catch (Exception e) {
                    return false;
                }
            }));
            TagPath failPath = TagPathParser.parse("[default]s5_fail_tag");
            assertTrue(await(() -> Integer.valueOf(9).equals(f.host().getContext().getTagManager().read(failPath).getValue())));

            set(f, "s5_nz_t", 5);
            set(f, "s5_eq_t", 0);
            set(f, "s5_cu_t", 12);
            set(f, "s5_any_t", 2);
            set(f, "s5_as_t", 4);
            set(f, "s5_ch_v", 2);
            set(f, "s5_hs_t", 1);
            for (String t : new String[]{"s5_nz", "s5_hs", "s5_eq", "s5_cu", "s5_any"}) {
                assertTrue(await(rows(t, 1)), t);
            }
            for (String t : new String[]{"s5_nz", "s5_eq", "s5_cu", "s5_any", "s5_as", "s5_ch"}) {
                assertTrue(cycle(runner, t), t);
            }
            assertEquals(0, get(f, "s5_nz_t").getValue(), "reset written");
            assertEquals(7, get(f, "s5_hs_v").getValue(), "success handshake written");
            assertEquals(1, count("s5_nz"));
            assertEquals(1, count("s5_eq"), "one-shot: once while active");
            assertEquals(1, count("s5_cu"));
            assertEquals(1, count("s5_any"), "first execution prevented, then one change");
            assertEquals(1, count("s5_as"), "the first values, then no row for a change of an item that is not an async trigger");
            assertEquals(0, count("s5_ch"), "the chained value trigger is inactive");
            assertEquals(0, count("s5_later"));
            assertEquals(0, count("s5_bad"), "a trigger of bad quality");

            set(f, "s5_cu_t", 7);   // dead band: stays active
            assertTrue(cycle(runner, "s5_cu"));
            set(f, "s5_as_v", 2);
            set(f, "s5_ch_t", 1);
            assertTrue(await(rows("s5_as", 2)));
            set(f, "s5_ch_v", 3);
            assertTrue(await(rows("s5_ch", 1)));
            set(f, "s5_cu_t", 3);   // inactive
            set(f, "s5_eq_t", 1);
            assertTrue(cycle(runner, "s5_cu") && cycle(runner, "s5_eq"));
            set(f, "s5_cu_t", 11);
            set(f, "s5_eq_t", 0);
            assertTrue(await(rows("s5_cu", 2)));
            assertTrue(await(rows("s5_eq", 2)));
            assertTrue(cycle(runner, "s5_as") && cycle(runner, "s5_any") && cycle(runner, "s5_cu"));
            assertEquals(2, count("s5_as"));
            assertEquals(1, count("s5_any"));
            assertEquals(2, count("s5_cu"));
        }
    }
}
