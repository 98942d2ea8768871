package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.groups.blockgroup.SegmentConfig;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.alarming.config.AlarmDefinition;
import com.garvozo.ignition.common.alarming.config.BasicAlarmConfiguration;
import com.garvozo.ignition.common.alarming.config.LegacyAlarmUpgrader;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.AlarmState;
import com.garvozo.ignition.common.sqltags.model.AlarmStateList;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.xmlserialization.simple.ImportFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Processes a parsed item element into an item config, including the driving tag definition for tag items.
 *
 */
public class ItemElement extends ConfigElement<ItemConfig> {

    /**
     * tagDef is only created for type ids 0 and 1. valueProp keeps the raw Value until the target
     * data type is known.
     */
    TagDefinition tagDef = null;
    Object valueProp = null;
    AlarmStateList legacyAlarmList = null;
    BasicAlarmConfiguration alarmDefinitionList = null;

    /**
     * This type key stays unless setAttributes picks another from the type id.
     */
    public ItemElement() {
        this.setConfigObject(new ItemConfig("grouptag_opc"));
    }

    public void setAttributes(Attributes attributes) throws Exception {

        // Either "typeId" or "typeid" is accepted. A missing or non-numeric id fails the import.
        // Unknown ids keep the default key and get no tag definition.
        Integer typeId = 0;
        try {
            String typeIdText = attributes.getValue("typeId");
            if (typeIdText == null) typeIdText = attributes.getValue("typeid");
            typeId = (Integer.parseInt(typeIdText));
        } catch (Exception e) {
            throw new ImportFormatException("Invalid typeid for item.");
        }

        switch (typeId) {
            case 0: //OPC TAG
            case 1: //DB TAG
                // The tag definition is named after the name attribute. DB tags (id 1) also switch
                // to the grouptag_action key.
                this.tagDef = new TagDefinition(attributes.getValue("name"), typeId == 0 ? TagType.OPC : TagType.DB);

                if (typeId == 1)
                    this.getConfigObject().setTypeKey("grouptag_action");
                break;
            case 2: //BLOCK ITEM
                this.getConfigObject().setTypeKey("block_item");
                break;
            case 3: //SQLTREF ITEM
                this.getConfigObject().setTypeKey("grouptag_sqltref");
                break;
            default:
                break;
        }

        // Runs after the type key is chosen, so attribute setters apply to the already-typed
        // config.
        super.setAttributes(attributes);
    }

    @Override
    protected void setMetaProperty(MetaProperty prop) {

        // Properties consumed by the tag definition or by alarm handling are not stored on the
        // item config.
        boolean passThru = true;

        if (this.tagDef != null) {
            TagProp sqltProp = TagProp.getProp(prop.getName().toLowerCase());

            if (sqltProp != null) {
                //pickup the existing property
                Class<?> propType = sqltProp.getType();

                //check for the value prop
                if (TagProp.Value.equals(sqltProp)) {
                    //get the target data type
                    DataType t = this.tagDef.getDataType();
                    //get the java type from the data type
                    propType = (t == null ? String.class : t.getJavaType());
                    // The raw value is kept so it can be re-coerced when the target data type
                    // arrives. Until a data type is set, it is coerced to String.
                    this.valueProp = prop.getValue();
                }
                //set on tagdef
                this.tagDef.setAttribute(sqltProp, new BasicQualifiedValue(TypeUtilities.coerceNullSafe(prop.getValue(), propType)));
                passThru = false;
            }

            //get the value in the correct java type form the data type
            if (prop.getName().equalsIgnoreCase(CommonItemProperties.TARGET_DATA_TYPE.getName())) {
                // This property still passes through to the item config. A Value seen earlier is
                // re-coerced, so the two may arrive in either order.
                DataType t = prop.getValueAs(DataType.class);
                this.tagDef.setDataType(t);

                //check the valueProp to get the correct val in there
                if (this.valueProp != null)
                    this.tagDef.setAttribute(TagProp.Value, new BasicQualifiedValue(TypeUtilities.coerceNullSafe(this.valueProp, t.getJavaType())));
            }

            //get the alarm states - these are all of the old alarm states - for legacy form.
            if (prop.getName().equalsIgnoreCase(ConversionMetaProperties.ALERT_STATES.getName())) {

                AlarmStateList stateList = new AlarmStateList();
                // A null array gives an empty list. Conversion is deferred to getValue, once the
                // tag definition's data type is final.
                Object[] states = (Object[]) prop.getValue();
                if (states != null) {
                    for (int x = 0; x < states.length; x++)
                        stateList.add((AlarmState) states[x]);
                }
                this.legacyAlarmList = stateList; //set to be converted later
                passThru = false;
            }

            //get the alarm states - these are all of the new alarm states
            if (prop.getName().equalsIgnoreCase(ConversionMetaProperties.ALARM_DEFINITIONS.getName())) {

                // A whole configuration replaces any earlier one. A single definition is appended
                // to the configuration already collected.
                if (prop.getValue() instanceof BasicAlarmConfiguration) {
                    BasicAlarmConfiguration states = (BasicAlarmConfiguration) prop.getValue();
                    if (states != null)
                        this.alarmDefinitionList = states;
                } else if (prop.getValue() instanceof AlarmDefinition) { 
                    if (this.alarmDefinitionList == null)
                        this.alarmDefinitionList = new BasicAlarmConfiguration();
                    this.alarmDefinitionList.add((AlarmDefinition)prop.getValue());
                }
                passThru = false;
            }
        }

        //remap the segment array to a valid single segment for the item
        if (prop.getName().equalsIgnoreCase(ConversionMetaProperties.SEGMENT_ARRAY.getName())) {
            // Handled for every item, tag definition or not. One segment is used as is. Several
            // merge into one explicit segment with paths concatenated in order, duplicates kept:
            // [a,b] and [c] give [a,b,c]. Null or empty yields a null block segment.
            SegmentConfig[] val = prop.getValueAs(SegmentConfig[].class);

            //go through and split out into the unique paths
            SegmentConfig blockSegment = null;
            if (val != null && val.length > 0) {
                if (val.length == 1) {
                    blockSegment = val[0];
                } else {

                    ExplicitSegmentConfig newSeg = new ExplicitSegmentConfig();
                    List<String> paths = new ArrayList<String>();
                    for(int i = 0; i < val.length; i++) {
                        paths.addAll(Arrays.asList(val[i].getPathArray()));
                    }
                    newSeg.setPathArray(paths.toArray(new String[paths.size()]));

                    blockSegment = newSeg;
                }
            }

            prop = CommonItemProperties.BLOCK_SEGMENT.getDefault();
            prop.setValue(blockSegment);
        }

        // One leading and one trailing brace are removed independently: "{Tank1}" and "{Tank1"
        // both give "Tank1".
        if (prop.getName().equalsIgnoreCase(CommonItemProperties.TARGET_NAME.getName()) && prop.getValue() != null) {
            String target = (String)prop.getValue();

            if (target.startsWith("{"))
                target = target.substring(1);

            if (target.endsWith("}"))
                target = target.substring(0, target.length()-1);

            prop.setValue(target);
        }

        if (passThru)
            super.setMetaProperty(prop);
    }

    @Override
    public Object getValue() {

        ItemConfig item = (ItemConfig) super.getValue();

        if (this.tagDef != null) {
            //used when the tag def was modified prior to the target data type being set.
            tagDef.setDataType(CommonItemProperties.TARGET_DATA_TYPE.getValueFrom(item.getProperties()));
            item.getProperties().set(CommonItemProperties.DRIVING_TAG_DEF, this.tagDef);

            //we need to convert the legacy alarm states ourselves since the legacy value cant be used in the config time.
            if (this.legacyAlarmList != null) {
                tagDef.setAlarmStates(LegacyAlarmUpgrader.createFrom(this.tagDef, this.legacyAlarmList));
                // Cleared so a repeated getValue does not convert the legacy states again.
                this.legacyAlarmList = null;
            }

            // Applied after the legacy conversion, so new-style definitions win when both are
            // present.
            if (this.alarmDefinitionList != null) {
                tagDef.setAlarmStates(this.alarmDefinitionList);
            }
        }

        // A writable item with an empty target name targets the item's own name.
        if (!ConversionMetaProperties.READ_ONLY.getValueFrom(item.getProperties()) &&
                (TypeUtilities.equals(CommonItemProperties.TARGET_NAME.getValueFrom(item.getProperties()), ""))) {
            item.setPropertyValue(CommonItemProperties.TARGET_NAME, item.getName());
        }

        return item;
    }
}
