/*
 * Exercises the module's common layer with no gateway or designer running: XML export and import
 * of group configurations, two legacy import paths read through LegacyConfigurationManager, the
 * licence rules of SqlBridgeLicense, and a live value request passing through the RPC serializer.
 * The legacy paths are an XML project and CSV files in two format versions. Each test builds or
 * loads a configuration, passes it through one codec or rule, and checks the result property by
 * property. The helpers find test resources under /legacy on the classpath, read a group's
 * configured items, list the alarm names on an item's driving tag and wrap a map as licence
 * details.
 */
package com.garvozo.factorysql.common;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.legacy.LegacyConfigurationManager;
import com.garvozo.factorysql.common.config.legacy.LegacyProjectConfig;
import com.garvozo.factorysql.common.config.serialization.XmlConfigDeserializer;
import com.garvozo.factorysql.common.config.serialization.xml.XmlConfigSerializer;
import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.licensing.SqlBridgeLicense;
import com.garvozo.factorysql.common.rpc.SqlBridgeProtoSerializer;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.alarming.config.WellKnownAlarmPropertyDirectory;
import com.garvozo.ignition.common.licensing.LicenseDetails;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.util.TimeUnits;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CommonJobsTest {

    /**
     * Turns a resource name into the absolute path of its file under /legacy on the test
     * classpath; going through toURI decodes escaped characters such as spaces, and a name not on
     * the classpath makes getResource return null, so the call fails with a NullPointerException.
     */
    private static String resource(String name) throws Exception {
        return new File(CommonJobsTest.class.getResource("/legacy/" + name).toURI()).getAbsolutePath();
    }

    /**
     * Returns the group's configured items array as stored; a group that never had items set gives
     * null, as Group B shows after the round trip.
     */
    private static ItemConfig[] items(GroupConfig g) {
        return g.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
    }

    /** Two groups, one with items, go out to XML and come back whole. */
    @Test
    void xmlExportAndImportKeepGroupsAndItems(@TempDir Path dir) throws Exception {
        GroupConfig a = new GroupConfig("standard", "Group A");
        a.setPath("Folder1/Sub");
        a.setPropertyValue(CommonGroupProperties.TABLE_NAME, "group_a");
        a.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 2.5);
        a.setPropertyValue(CommonGroupProperties.UPDATE_UNITS, TimeUnits.MIN);
        a.setPropertyValue(CommonGroupProperties.TRIGGER_MODE, TriggerMode.AnyChange);
        // The second trigger path holds &, < and >, which XML must escape, so the round trip also
        // checks that escaping restores the exact string.
        a.setPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS, new String[]{"[default]T1", "[default]R&D/Kiln<2>/Start"});

        TagDefinition tank = new TagDefinition("Tank1", TagType.OPC);
        tank.setAttribute(TagProp.OPCServer, new BasicQualifiedValue("PlantOPC"));
        tank.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue("ns=1;s=Tank1"));
        // The OPC item gets no name of its own, yet it reads back as Tank1, the name of its
        // driving tag definition.
        ItemConfig opc = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        opc.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tank);
        opc.setPropertyValue(CommonItemProperties.TARGET_NAME, "tank_level");
        opc.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        // The block item is named directly and has no driving tag, so only its name and type key
        // are checked.
        ItemConfig block = new ItemConfig(ItemConfig.BLOCK_TYPE_ID, "Block1");
        block.setPropertyValue(CommonItemProperties.TARGET_NAME, "blk");
        a.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[]{opc, block});

        // Group B sets only a data source and leaves path and items unset, so the values read back
        // for it are the defaults.
        GroupConfig b = new GroupConfig("historical", "Group B");
        b.setPropertyValue(CommonGroupProperties.DATA_SOURCE, "PlantDB");

        File file = dir.resolve("export.xml").toFile();
        // Both groups go into one file and are parsed back; the checks index the result, so list
        // order must survive the trip.
        new XmlConfigSerializer().writeProject(file.getPath(), List.of(a, b), null);
        List<GroupConfig> back = new XmlConfigDeserializer().parseFile(file).getGroups();

        assertEquals(2, back.size());
        GroupConfig a2 = back.get(0), b2 = back.get(1);
        assertEquals("Group A", a2.getName());
        assertEquals("standard", a2.getTypeKey());
        assertEquals("Folder1/Sub", a2.getPath());
        assertEquals("group_a", a2.getPropertyValue(CommonGroupProperties.TABLE_NAME));
        // The expected value is a boxed Double, so the update rate must come back as a number of
        // that type, not as text.
        assertEquals(2.5, a2.getPropertyValue(CommonGroupProperties.UPDATE_RATE));
        assertEquals(TimeUnits.MIN, a2.getPropertyValue(CommonGroupProperties.UPDATE_UNITS));
        assertEquals(TriggerMode.AnyChange, a2.getPropertyValue(CommonGroupProperties.TRIGGER_MODE));
        assertArrayEquals(new String[]{"[default]T1", "[default]R&D/Kiln<2>/Start"}, a2.getPropertyValue(CommonGroupProperties.ASYNC_TRIGGER_PATHS));

        ItemConfig[] items = items(a2);
        assertEquals(2, items.length);
        assertEquals("Tank1", items[0].getName());
        assertEquals(ItemConfig.OPC_GROUPTAG_ID, items[0].getTypeKey());
        assertEquals("tank_level", items[0].getPropertyValue(CommonItemProperties.TARGET_NAME));
        assertEquals(DataType.Float8, items[0].getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
        // The tag definition comes back as an object whose OPC server and item path attributes
        // keep the values given as qualified values.
        TagDefinition tank2 = items[0].getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        assertEquals("ns=1;s=Tank1", tank2.getAttribute(TagProp.OPCItemPath).getValue());
        assertEquals("PlantOPC", tank2.getAttribute(TagProp.OPCServer).getValue());
        assertEquals("Block1", items[1].getName());
        assertEquals(ItemConfig.BLOCK_TYPE_ID, items[1].getTypeKey());

        assertEquals("Group B", b2.getName());
        assertEquals("historical", b2.getTypeKey());
        // A path that was never set reads back as the empty string, not null.
        assertEquals("", b2.getPath());
        assertEquals("PlantDB", b2.getPropertyValue(CommonGroupProperties.DATA_SOURCE));
        assertNull(items(b2));
    }

    /** A legacy XML file, read through the legacy configuration manager. */
    @Test
    void legacyXmlImport() throws Exception {
        // Loads legacy_project.xml from the test resources; the cast to LegacyProjectConfig is
        // needed because the data connection list is only on that type.
        ProjectConfig p = new LegacyConfigurationManager(resource("legacy_project.xml")).loadFullConfiguration();

        assertEquals(List.of("PlantDB"), ((LegacyProjectConfig) p).getDataConnections());
        GroupConfig g = p.getGroups().get(0);
        assertEquals("Line1", g.getName());
        assertEquals("Plant/Area1", g.getPath());
        // The expected value is 10.0, so the legacy update rate must arrive as a Double.
        assertEquals(10.0, g.getPropertyValue(CommonGroupProperties.UPDATE_RATE));

        // The checks expect at least two items in file order: Speed first, then Count.
        ItemConfig speed = items(g)[0], count = items(g)[1];
        assertEquals("Speed", speed.getName());
        assertEquals("speed", speed.getPropertyValue(CommonItemProperties.TARGET_NAME));
        TagDefinition def = speed.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        assertEquals("ns=1;s=Line1.Speed", def.getAttribute(TagProp.OPCItemPath).getValue());
        // The alarm sits on the item's driving tag definition, not on the item config, and only
        // the first definition's name is checked.
        AlarmDefinition alarm = def.getAlarmStates().getDefinitions().get(0);
        assertEquals("TooFast", alarm.getName());

        // Count is an action item whose driving tag holds an expression that refers to the Speed
        // item by name.
        assertEquals(ItemConfig.ACTION_GROUPTAG_ID, count.getTypeKey());
        assertEquals("Count", count.getPropertyValue(CommonItemProperties.TARGET_NAME));
        TagDefinition expr = count.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        assertEquals("{Speed} * 2", expr.getAttribute(TagProp.Expression).getValue());
    }

    /** A CSV file, read through the legacy configuration manager. */
    @Test
    void csvImport() throws Exception {
        // Reads legacy_groups.csv through the same manager as the XML project, given only a path;
        // the checks show it yields exactly one group.
        ProjectConfig p = new LegacyConfigurationManager(resource("legacy_groups.csv")).loadFullConfiguration();

        assertEquals(1, p.getGroups().size());
        GroupConfig g = p.getGroups().get(0);
        assertEquals("Tank Farm", g.getName());
        assertEquals("standard", g.getTypeKey());
        assertEquals("Imported", g.getPath());
        assertEquals(TimeUnits.SEC, g.getPropertyValue(CommonGroupProperties.UPDATE_UNITS));
        // Group and item comparison modes are checked separately because they differ:
        // BIDIR_PRIMARY on the group, ONEWAY_SECONDARY on the Level item.
        assertEquals(ItemComparisonMode.BIDIR_PRIMARY, g.getPropertyValue(CommonGroupProperties.ITEM_COMPARISON_MODE));
        assertEquals("PlantDB", g.getPropertyValue(CommonGroupProperties.DATA_SOURCE));

        ItemConfig[] items = items(g);
        assertEquals(2, items.length);
        ItemConfig level = items[0];
        assertEquals("Level", level.getName());
        assertEquals(DataType.Float8, level.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
        assertEquals(ItemComparisonMode.ONEWAY_SECONDARY, level.getPropertyValue(CommonItemProperties.COMPARISON_MODE));
        TagDefinition def = level.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        assertEquals("ns=1;s=Tank1.Level", def.getAttribute(TagProp.OPCItemPath).getValue());
        // Both alarm states of Level come through in order, High then HighHigh.
        assertEquals(List.of("High", "HighHigh"), alarmNames(level));
        // The version 7 any-change column of the second state makes it an any-change alarm.
        assertEquals(List.of("AboveSetpoint", "AnyChange"), def.getAlarmStates().getDefinitions().stream()
                .map(d -> d.getValues().stream().filter(v -> v.getProperty() == WellKnownAlarmPropertyDirectory.MODE)
                        .findFirst().orElseThrow().getValue()).toList());

        // The second item's target name is its name in lower case with the space replaced: Double
        // Level gives double_level.
        assertEquals("Double Level", items[1].getName());
        assertEquals("double_level", items[1].getPropertyValue(CommonItemProperties.TARGET_NAME));

        // A version 6 file: an unlisted legacy type keeps the default type, and its states have no any-change column.
        GroupConfig kilns = new LegacyConfigurationManager(resource("legacy_groups_v6.csv")).loadFullConfiguration().getGroups().get(0);
        // The version 6 file is read by the same manager with no format flag given.
        assertEquals("Kilns", kilns.getName());
        assertEquals(2, items(kilns).length);
        // String is the default type that the comment above refers to, kept by the first Kilns
        // item.
        assertEquals(DataType.String, items(kilns)[0].getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
        assertEquals(List.of("High", "HighHigh"), alarmNames(items(kilns)[1]));
    }

    /**
     * Returns the names of the alarm definitions on the item's driving tag, in stored order; an
     * item without a driving tag makes getAlarmStates fail with a NullPointerException.
     */
    private static List<String> alarmNames(ItemConfig item) {
        TagDefinition def = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        return def.getAlarmStates().getDefinitions().stream().map(AlarmDefinition::getName).toList();
    }

    /** The licence decides the edition and the tag limit. */
    @Test
    void licenceRules() {
        // The limited edition licenses the Historical group type but not standard, and its tags
        // value 250 becomes the tag limit.
        SqlBridgeLicense limited = new SqlBridgeLicense(details(Map.of("edition", "LIMITED", "tags", "250")));
        assertTrue(limited.isGroupLicensed("Historical"));
        assertFalse(limited.isGroupLicensed("standard"));
        assertEquals(250, limited.getTagLimit());

        // Edition full in lower case licenses standard; the tags value many is not a number and
        // the limit reads as 0, and a null group type is not licensed.
        SqlBridgeLicense full = new SqlBridgeLicense(details(Map.of("edition", "full", "tags", "many")));
        assertTrue(full.isGroupLicensed("standard"));
        assertFalse(full.isGroupLicensed(null));
        assertEquals(0, full.getTagLimit());

        // With no licence details, block is licensed and the limit is 0; this licence compares
        // equal to the full one, and the limited one does not.
        SqlBridgeLicense none = new SqlBridgeLicense(null);
        assertTrue(none.isGroupLicensed("block"));
        assertEquals(0, none.getTagLimit());
        assertEquals(none, full);
        assertNotEquals(limited, full);
    }

    /**
     * The map's get method can serve as LicenseDetails because that interface has a single
     * abstract method; a key missing from the map gives null.
     */
    private static LicenseDetails details(Map<String, String> values) {
        return values::get;
    }

    /** The live value request crosses the RPC serializer with its group id and item ids. */
    @Test
    void liveValueRequestSurvivesRpcSerializer() throws Exception {
        // Builds a group resource id from project Plant, the module's resource type and the folder
        // path Area1/Line1.
        ResourceId id = new ResourceId("Plant", ModuleMeta.RESOURCE_TYPE, "Area1/Line1");
        // The request is wrapped in a list, and encode returns the bytes that decode turns back
        // into a list.
        byte[] bytes = SqlBridgeProtoSerializer.get().encode(List.of(new LiveValueRequest(id, new int[]{3, 7})));

        // decode returns an untyped object, so it is cast first to a list and then its first
        // element to the request.
        LiveValueRequest back = (LiveValueRequest) ((List<?>) SqlBridgeProtoSerializer.get().decode(bytes)).get(0);
        assertEquals(id, back.getGroupId());
        // The item id array must come back with the same values in the same order.
        assertArrayEquals(new int[]{3, 7}, back.getExtendedInfoIds());
    }
}
