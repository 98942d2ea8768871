// Stand-in for the host platform's helper that writes historical records as protobuf messages.
package com.garvozo.ignition.gateway.storeforward.serialization.util;

import com.garvozo.ignition.gateway.history.encoding.HistoricalRecordProto.BasicHistoricalRecordPB;
import com.garvozo.ignition.gateway.history.encoding.HistoricalRecordProto.HistoricalColumnPB;
import com.garvozo.ignition.gateway.storeforward.data.history.BasicHistoricalRecord;
import com.garvozo.ignition.gateway.storeforward.data.history.HistoricalColumn;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.util.ArrayList;
import java.util.List;

public final class HistorySerializerHelper {
    private HistorySerializerHelper() {
    }

    public static BasicHistoricalRecordPB historicalRecordToProto(BasicHistoricalRecord record) {
        BasicHistoricalRecordPB.Builder b = BasicHistoricalRecordPB.newBuilder()
            .setTableName(record.getTableName() == null ? "" : record.getTableName())
            .setLoggerName(record.getLoggerName() == null ? "" : record.getLoggerName());
        for (HistoricalColumn c : record.getColumns()) {
            HistoricalColumnPB.Builder cb = HistoricalColumnPB.newBuilder().setName(c.name());
            c.values().forEach(v -> cb.addValues(GenericObjectProtoHelper.toGenericObjectPB(v)));
            b.addColumns(cb);
        }
        return b.build();
    }

    public static String historicalRecordToJson(BasicHistoricalRecord record) throws InvalidProtocolBufferException {
        return JsonFormat.printer().print(historicalRecordToProto(record));
    }

    public static HistoricalColumn fromHistoricalColumnPB(HistoricalColumnPB pb) {
        List<Object> values = new ArrayList<>();
        pb.getValuesList().forEach(v -> values.add(GenericObjectProtoHelper.fromGenericObjectPB(v)));
        return new HistoricalColumn(pb.getName(), values);
    }
}
