/*
 * A historical-record row for a transaction group, stored and forwarded under its own flavor and
 * written by TransactionGroupRecordSink. The table name, logger name and columns come from
 * BasicHistoricalRecord; this class adds the flavor and a Serializer. The Serializer uses
 * HistorySerializerHelper to convert the record to a BasicHistoricalRecordPB and back. JSON is
 * protobuf's JSON form of that message. Every read path builds a new TransactionGroupRecord, so a
 * restored record again reports this class's flavor.
 */
package com.garvozo.factorysql.groups.storage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.common.gson.JsonParser;
import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.history.encoding.HistoricalRecordProto;
import com.garvozo.ignition.gateway.storeforward.SubSystemIdentifiers;
import com.garvozo.ignition.gateway.storeforward.data.history.BasicHistoricalRecord;
import com.garvozo.ignition.gateway.storeforward.flavor.DefaultPersistentFlavor;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;
import com.garvozo.ignition.gateway.storeforward.serialization.DeserializationContext;
import com.garvozo.ignition.gateway.storeforward.serialization.PersistentSerializer;
import com.garvozo.ignition.gateway.storeforward.serialization.SerializationContext;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.DeserializeException;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.SerializeException;
import com.garvozo.ignition.gateway.storeforward.serialization.util.HistorySerializerHelper;
import com.garvozo.ignition.gateway.storeforward.sinks.annotations.DataSinkBinding;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.stream.Streams;

/**
 * Names TransactionGroupRecordSink as the sink class bound to this record type.
 */
@DataSinkBinding(value = TransactionGroupRecordSink.class, reflectionPossible = true)
public class TransactionGroupRecord extends BasicHistoricalRecord {

    /**
     * Identifies this record type with an id string, a localized name key, the Serializer below, a
     * subsystem and the class. getFlavor returns this single shared instance.
     */
    public static final PersistentFlavor<TransactionGroupRecord> FLAVOR = new DefaultPersistentFlavor<>(
        "transaction_group_record",
        new LocalizedString("PersistentFlavor.TransactionGroup.GroupRecord"),
        new TransactionGroupRecord.Serializer(),
        SubSystemIdentifiers.TRANSACTION_GROUPS,
        TransactionGroupRecord.class
    );

    public TransactionGroupRecord(String tableName, String loggerName) {
        super(tableName, loggerName);
    }

    @Override
    public @Nonnull PersistentFlavor<TransactionGroupRecord> getFlavor() {
        return FLAVOR;
    }

    @Override
    public String toString() {
        return "TransactionGroupRecord{" +
            "columns=" + columns +
            ", tableName='" + tableName + '\'' +
            ", loggerName='" + loggerName + '\'' +
            '}';
    }

    /**
     * Reuses the generic historical-record message instead of a dedicated one. Only the
     * construction of the result in fromProtoToGroupRecord is specific to this class.
     */
    private static class Serializer implements PersistentSerializer<TransactionGroupRecord,
        HistoricalRecordProto.BasicHistoricalRecordPB> {

        @Override
        public @Nonnull byte[] toBytes(TransactionGroupRecord data, @Nullable SerializationContext context) {
            // The helper builds the message from the record, and the bytes are that message's wire
            // form.
            return HistorySerializerHelper.historicalRecordToProto(data).toByteArray();
        }

        @Override
        public @Nonnull String toJson(TransactionGroupRecord data, @Nullable SerializationContext context) throws SerializeException {
            try {
                // The helper can throw InvalidProtocolBufferException, which is rewrapped as a
                // SerializeException naming this class.
                return HistorySerializerHelper.historicalRecordToJson(data);
            } catch (InvalidProtocolBufferException e) {
                throw new SerializeException(
                    "Unable to convert '%s' into a Json string!".formatted(getCompatibleClass().getSimpleName()), e);
            }
        }

        @Override
        public @Nonnull JsonElement toJsonElement(TransactionGroupRecord data, @Nullable SerializationContext context) throws SerializeException {
            try {
                // Produces the JSON text first and then parses it, so this costs a print plus a
                // parse.
                return JsonParser.parseString(HistorySerializerHelper.historicalRecordToJson(data));
            } catch (InvalidProtocolBufferException e) {
                throw new SerializeException(
                    "Unable to convert '%s' into a JsonElement!".formatted(getCompatibleClass().getSimpleName()), e);
            }
        }

        @Override
        public HistoricalRecordProto.BasicHistoricalRecordPB toProtoMessage(TransactionGroupRecord data, @Nullable SerializationContext context) {
            return HistorySerializerHelper.historicalRecordToProto(data);
        }

        @Override
        public @Nonnull TransactionGroupRecord fromBytes(byte[] bytes, @Nullable DeserializationContext context) throws DeserializeException {
            // Catches any Exception, so failures while converting columns are reported as
            // DeserializeException, not only wire-format errors.
            try {
                return fromProtoToGroupRecord(HistoricalRecordProto.BasicHistoricalRecordPB.parseFrom(bytes));
            } catch (Exception e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided bytes!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public @Nonnull TransactionGroupRecord fromJson(String json, @Nullable DeserializationContext context) throws DeserializeException {
            try {
                return fromJsonToGroupRecord(json);
            } catch (InvalidProtocolBufferException e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided Json string!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public @Nonnull TransactionGroupRecord fromJsonElement(JsonElement jsonElement, @Nullable DeserializationContext context) throws DeserializeException {
            try {
                // The element is turned back into text and then parsed as the message's JSON form.
                return fromJsonToGroupRecord(jsonElement.toString());
            } catch (InvalidProtocolBufferException e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided JsonElement!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public TransactionGroupRecord fromProtoMessage(HistoricalRecordProto.BasicHistoricalRecordPB message, @Nullable DeserializationContext context) {
            return fromProtoToGroupRecord(message);
        }

        @Override
        public @Nonnull Class<TransactionGroupRecord> getCompatibleClass() {
            return TransactionGroupRecord.class;
        }

        private static TransactionGroupRecord fromJsonToGroupRecord(String json) throws InvalidProtocolBufferException {
            HistoricalRecordProto.BasicHistoricalRecordPB.Builder builder = HistoricalRecordProto.BasicHistoricalRecordPB.newBuilder();
            // merge fills the fresh builder. The default JsonFormat parser throws
            // InvalidProtocolBufferException on unknown fields, and fromJson rewraps that.
            JsonFormat.parser().merge(json, builder);
            return fromProtoToGroupRecord(builder.build());
        }

        private static TransactionGroupRecord fromProtoToGroupRecord(HistoricalRecordProto.BasicHistoricalRecordPB historicalRecordPB) {
            // Constructed directly as a TransactionGroupRecord so the returned object carries this
            // class's flavor. Unset names in the message read back as empty strings.
            TransactionGroupRecord historicalRecord = new TransactionGroupRecord(
                historicalRecordPB.getTableName(),
                historicalRecordPB.getLoggerName());

            // Each column message is converted by the helper and appended in message order.
            Streams.stream(historicalRecordPB.getColumnsList())
                .map(HistorySerializerHelper::fromHistoricalColumnPB)
                .forEach(historicalRecord::addColumn);

            return historicalRecord;
        }
    }
}
