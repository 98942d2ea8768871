/*
 * Base for the CSV item entities. Its inner data type column turns legacy variant type names into
 * the numeric code of a DataType and passes any other text to the inherited conversion unchanged.
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.serialization.csv.CsvEntity;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractItemEntity extends CsvEntity
{


    protected AbstractItemEntity(String id)
    {
        super(id);
    }
    

    protected class DataTypeColumn extends CsvEntity.PropertyColumn
    {
        /**
         * Several names share a type: vt_r8 and vt_cy give Float8, vt_bstr and vt_text give
         * String, and vt_array and vt_blob give DataSet. The unsigned names map to the next wider
         * signed type: vt_ui2 to Int4 and vt_ui4 to Int8.
         */
        private Map<String, DataType> oldTypeLookup = new HashMap<String, DataType>();

        public DataTypeColumn()
        {
            super(CommonItemProperties.TARGET_DATA_TYPE);

            oldTypeLookup.put("vt_bstr", DataType.String);
            oldTypeLookup.put("vt_i2", DataType.Int2);
            oldTypeLookup.put("vt_i4", DataType.Int4);
            oldTypeLookup.put("vt_i8", DataType.Int8);
            oldTypeLookup.put("vt_r4", DataType.Float4);
            oldTypeLookup.put("vt_r8", DataType.Float8);
            oldTypeLookup.put("vt_bool", DataType.Boolean);
            oldTypeLookup.put("vt_date", DataType.DateTime);
            oldTypeLookup.put("vt_cy", DataType.Float8);
            oldTypeLookup.put("vt_array", DataType.DataSet);
            oldTypeLookup.put("vt_ui2", DataType.Int4);
            oldTypeLookup.put("vt_ui4", DataType.Int8);
            oldTypeLookup.put("vt_blob", DataType.DataSet);
            oldTypeLookup.put("vt_text", DataType.String);
        }

        @Override
		protected String convertRawValue(String in)
        {
            // Null returns before the toLowerCase call, which would otherwise throw.
            if (in == null)
            {
                return null;
            }

            // Matching ignores case, so "VT_I4" is looked up as "vt_i4" and yields the Int4 code
            // as a decimal string. An unmapped name such as "vt_foo" falls through to the
            // inherited conversion.
            String lowerCase = in.toLowerCase();

            if (lowerCase.startsWith("vt_") && oldTypeLookup.containsKey(lowerCase))
            {
                return ((Integer) (oldTypeLookup.get(lowerCase).getIntValue())).toString();
            }
            else
            {
                return super.convertRawValue(in);
            }
        }
    }
}
