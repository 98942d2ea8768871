/*
 * Starts twelve groups together, each writing into its own table, and drives them by writing OPC
 * values one step at a time. Every group made by triggered has a trigger item table_t and a value
 * item table_v; most trigger items start at 0 and every value item at 1. After enable, the test
 * checks group states, the fixed-rate and schedule runs and the failure handshake. It then changes
 * triggers and values. await(rows(...)) is used where a row is expected, and cycle is used before
 * asserting that a count stayed the same, so the group is known to have evaluated after the
 * change.
 */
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

import static com.garvozo.factorysql.ItemGroups.await;
import static com.garvozo.factorysql.ItemGroups.count;
import static com.garvozo.factorysql.ItemGroups.cycle;
import static com.garvozo.factorysql.ItemGroups.get;
import static com.garvozo.factorysql.ItemGroups.group;
import static com.garvozo.factorysql.ItemGroups.opc;
import static com.garvozo.factorysql.ItemGroups.rows;
import static com.garvozo.factorysql.ItemGroups.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Value triggers in each mode, with one-shot, prevent-first and reset; the async trigger and a
 * chain of both; the fixed rate and a time-of-day schedule; the success and failure handshakes.
 * Each group inserts one row per triggered execution into its own table.
 */
class TriggersAndSchedulesTest {

    /**
     * The trigger path is given as the item name, for example "trig_nz_t", not as a tag path; the
     * flag bits go into GROUP_EXECUTION_FLAGS unchanged.
     */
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
        GroupConfig nz = triggered("trig_nz", 2 | 32, "trig_nz_t", TriggerMode.NotEqualZero);
        // equal to zero, one-shot
        GroupConfig eq = triggered("trig_eq", 2 | 16, "trig_eq_t", TriggerMode.EqualsZero);
        // custom: active above 10, inactive below 5, one-shot
        GroupConfig cu = triggered("trig_cu", 2 | 16, "trig_cu_t", TriggerMode.Custom);
        // The trigger becomes active once the value exceeds 10 and inactive only below 5; between
        // the two, the state holds. Trace: 12 is active and inserts one row, 7 stays active with
        // no row under one-shot, 3 is inactive, and 11 is active again, giving a second row.
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_VALUE, 10.0);
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_RESET_VALUE, 5.0);
        cu.setPropertyValue(CommonGroupProperties.TRIGGER_INACTIVE_COMPARE, TriggerComparisonEnum.LessThan);
        // any change, the first execution prevented
        GroupConfig any = triggered("trig_any", 2 | 256, "trig_any_t", TriggerMode.AnyChange);
        // async on the value item only, and the async trigger chained with a value trigger
        GroupConfig as = triggered("trig_as", 4, "", TriggerMode.NotEqualZero);
        // The trigger path is empty and only trig_as_v is an async trigger, so the later change of
        // trig_as_t to 4 adds no row while trig_as_v going to 2 does.
        as.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_MODE, AsyncTriggerMode.Custom);
        as.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, new String[]{"trig_as_v"});
        GroupConfig ch = triggered("trig_ch", 4 | 2, "trig_ch_t", TriggerMode.NotEqualZero);
        // The async trigger fires on trig_ch_v, but a row needs trig_ch_t non-zero as well.
        // Changing v to 2 while t is 0 inserts nothing; after t is set to 1, changing v to 3
        // inserts one row.
        ch.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_MODE, AsyncTriggerMode.Custom);
        ch.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, new String[]{"trig_ch_v"});
        // success handshake to an OPC item of a triggered group; failure handshake to a tag
        // reference of a group whose table is missing
        GroupConfig hs = triggered("trig_hs", 2 | 32 | 64, "trig_hs_t", TriggerMode.NotEqualZero);
        hs.setPropertyValue(CommonGroupProperties.HANDSHAKE_PATH, "trig_hs_v");
        // The success handshake writes 7 into the trig_hs_v node, which get reads back as 7.
        hs.setPropertyValue(CommonGroupProperties.HANDSHAKE_VALUE, 7.0);
        ItemConfig failTag = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        failTag.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]trig_fail_tag");
        failTag.setPropertyValue(CommonItemProperties.TARGET_NAME, "fail_tag");
        failTag.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
        GroupConfig fail = group("trig_fail", opc("trig_fail_v"), failTag);
        fail.setPropertyValue(CommonGroupProperties.GROUP_EXECUTION_FLAGS, 128);
        // With auto-creation off and the table dropped by group(), the insert fails, so the
        // failure handshake writes 9 into trig_fail_tag.
        fail.setPropertyValue(CommonGroupProperties.AUTO_CREATE_TABLE, false);
        fail.setPropertyValue(CommonGroupProperties.FAILURE_HANDSHAKE_PATH, "trig_fail_tag");
        fail.setPropertyValue(CommonGroupProperties.FAILURE_HANDSHAKE_VALUE, 9.0);
        // a time-of-day schedule covering the whole day, and one an hour away from now, in the forms the field documents
        GroupConfig day = group("trig_day", opc("trig_day_v"));
        day.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.SCHEDULE);
        // Ranges and single times that together cover the day, so trig_day runs at its fixed rate
        // throughout.
        day.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE, "12am-12pm, 12pm-24:00, 3:15pm, 15:30");
        // a value trigger without a path, and one on an item that the OPC server does not hold
        GroupConfig nopath = triggered("trig_nopath", 2, "", TriggerMode.NotEqualZero);
        GroupConfig bad = triggered("trig_bad", 2, "trig_bad_t", TriggerMode.NotEqualZero);
        GroupConfig later = group("trig_later", opc("trig_later_v"));
        later.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE_MODE, ExecutionScheduleMode.SCHEDULE);
        // A single time one hour ahead, formatted like 3:15PM, so trig_later inserts nothing
        // during the test.
        LocalTime away = LocalTime.now().plusHours(1);
        later.setPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE, away.format(DateTimeFormatter.ofPattern("h:mma", Locale.US)));

        try (GatewayFixture f = GatewayFixture.start(dir, nz, eq, cu, any, as, ch, hs, fail, day, later, nopath, bad)) {
            // Trigger items start at 0, except trig_eq's, which starts at 1; each value trigger
            // therefore starts inactive under its own mode.
            for (String t : new String[]{"trig_nz", "trig_eq", "trig_cu", "trig_any", "trig_as", "trig_ch", "trig_hs", "trig_fail", "trig_day", "trig_later"}) {
                set(f, t + "_t", t.equals("trig_eq") ? 1 : 0);
                set(f, t + "_v", 1);
            }
            // The tag starts at 0, so a 9 can only come from the failure handshake.
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]trig_fail_tag"), new BasicQualifiedValue(0));
            ProjectRunner runner = f.enable();
            // every group but the one scheduled later has run once
            assertTrue(await(() -> runner.countMatching(g -> g.getState() == GroupState.RUNNING || g.getState() == GroupState.ERRORED) == 10));
            assertEquals(1, runner.countMatching(g -> g.getState() == GroupState.FATALLY_ERRORED), "no trigger path");

            // fixed rate (100 ms) and the schedule that covers now run; the failure handshake is written
            assertTrue(await(() -> {
                try {
                    return count("trig_day") >= 3;
                } catch (Exception e) {
                    return false;
                }
            }));
            TagPath failPath = TagPathParser.parse("[default]trig_fail_tag");
            // The tag read goes through the tag manager, because trig_fail_tag is a gateway tag,
            // not an OPC node.
            assertTrue(await(() -> Integer.valueOf(9).equals(f.host().getContext().getTagManager().read(failPath).getValue())));

            set(f, "trig_nz_t", 5);
            set(f, "trig_eq_t", 0);
            set(f, "trig_cu_t", 12);
            set(f, "trig_any_t", 2);
            set(f, "trig_as_t", 4);
            set(f, "trig_ch_v", 2);
            set(f, "trig_hs_t", 1);
            // Each of these triggers became active with the writes above (nz 0 to 5, hs 0 to 1, eq
            // 1 to 0, cu 12 > 10, any 0 to 2), so each table must reach exactly one row.
            for (String t : new String[]{"trig_nz", "trig_hs", "trig_eq", "trig_cu", "trig_any"}) {
                assertTrue(await(rows(t, 1)), t);
            }
            // A full evaluation after the writes makes the counts below final rather than simply
            // not yet updated.
            for (String t : new String[]{"trig_nz", "trig_eq", "trig_cu", "trig_any", "trig_as", "trig_ch"}) {
                assertTrue(cycle(runner, t), t);
            }
            // The reset was written back to the trigger node, which returns trig_nz to inactive.
            assertEquals(0, get(f, "trig_nz_t").getValue(), "reset written");
            assertEquals(7, get(f, "trig_hs_v").getValue(), "success handshake written");
            assertEquals(1, count("trig_nz"));
            assertEquals(1, count("trig_eq"), "one-shot: once while active");
            assertEquals(1, count("trig_cu"));
            assertEquals(1, count("trig_any"), "first execution prevented, then one change");
            // The single row is the first values; the trig_as_t change is not an async trigger.
            assertEquals(1, count("trig_as"), "the first values, then no row for a change of an item that is not an async trigger");
            assertEquals(0, count("trig_ch"), "the chained value trigger is inactive");
            assertEquals(0, count("trig_later"));
            assertEquals(0, count("trig_bad"), "a trigger of bad quality");

            set(f, "trig_cu_t", 7);   // dead band: stays active
            // Waiting out an evaluation at 7 shows the dead band adds no row while the trigger
            // stays active.
            assertTrue(cycle(runner, "trig_cu"));
            set(f, "trig_as_v", 2);
            set(f, "trig_ch_t", 1);
            assertTrue(await(rows("trig_as", 2)));
            set(f, "trig_ch_v", 3);
            assertTrue(await(rows("trig_ch", 1)));
            set(f, "trig_cu_t", 3);   // inactive
            set(f, "trig_eq_t", 1);
            // At 3 trig_cu is inactive and at 1 trig_eq is inactive; an evaluation of each in that
            // state makes the next change a fresh activation.
            assertTrue(cycle(runner, "trig_cu") && cycle(runner, "trig_eq"));
            set(f, "trig_cu_t", 11);
            set(f, "trig_eq_t", 0);
            assertTrue(await(rows("trig_cu", 2)));
            assertTrue(await(rows("trig_eq", 2)));
            // After these evaluations, trig_as keeps its two rows, trig_any's trigger has not
            // changed again, and trig_cu's one-shot gives one row per activation.
            assertTrue(cycle(runner, "trig_as") && cycle(runner, "trig_any") && cycle(runner, "trig_cu"));
            assertEquals(2, count("trig_as"));
            assertEquals(1, count("trig_any"));
            assertEquals(2, count("trig_cu"));
        }
    }
}
