// Stand-in for the host platform's helper that puts a plain value in a protobuf message and back.
package com.garvozo.ignition.gateway.storeforward.serialization.util;

import com.garvozo.ignition.gateway.storeforward.serialization.GenericObjectProto.GenericObjectPB;
import com.google.protobuf.ByteString;

import java.util.Date;

public final class GenericObjectProtoHelper {
    private GenericObjectProtoHelper() {
    }

    public static GenericObjectPB toGenericObjectPB(Object o) {
        GenericObjectPB.Builder b = GenericObjectPB.newBuilder();
        if (o == null) {
            b.setIsNull(true);
        } else if (o instanceof Integer i) {
            b.setIntValue(i);
        } else if (o instanceof Long l) {
            b.setLongValue(l);
        } else if (o instanceof Float f) {
            b.setFloatValue(f);
        } else if (o instanceof Double d) {
            b.setDoubleValue(d);
        } else if (o instanceof Boolean bo) {
            b.setBoolValue(bo);
        } else if (o instanceof Date d) {
            b.setDateValue(d.getTime());
        } else if (o instanceof byte[] bytes) {
            b.setBytesValue(ByteString.copyFrom(bytes));
        } else {
            b.setStringValue(o.toString());
        }
        return b.build();
    }

    public static Object fromGenericObjectPB(GenericObjectPB pb) {
        switch (pb.getValueCase()) {
            case INT_VALUE: return pb.getIntValue();
            case LONG_VALUE: return pb.getLongValue();
            case FLOAT_VALUE: return pb.getFloatValue();
            case DOUBLE_VALUE: return pb.getDoubleValue();
            case BOOL_VALUE: return pb.getBoolValue();
            case DATE_VALUE: return new java.sql.Timestamp(pb.getDateValue());
            case BYTES_VALUE: return pb.getBytesValue().toByteArray();
            case STRING_VALUE: return pb.getStringValue();
            default: return null;
        }
    }
}
