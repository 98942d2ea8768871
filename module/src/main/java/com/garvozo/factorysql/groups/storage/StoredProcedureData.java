/*
 * Holds one stored procedure call, a procedure name plus an ordered parameter list, as persistent
 * store-and-forward data, and converts it to and from bytes, JSON and protobuf messages. Callers
 * create it with a bare name and add parameters in call order. StoredProcedureGroupSink then reads
 * getQuery and getParams to run it. The nested Serializer routes every format through
 * StoredProcedureDataPB: JSON is written by printing that message and read by merging into a
 * builder, so all formats carry the same fields. getParams hands out the live list, so adding
 * parameters afterwards changes what is stored.
 */
package com.garvozo.factorysql.groups.storage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.garvozo.factorysql.groups.storage.encoding.TransactionGroupDataProto;
import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.common.gson.JsonParser;
import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.storeforward.SubSystemIdentifiers;
import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.flavor.DefaultPersistentFlavor;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;
import com.garvozo.ignition.gateway.storeforward.serialization.DeserializationContext;
import com.garvozo.ignition.gateway.storeforward.serialization.PersistentSerializer;
import com.garvozo.ignition.gateway.storeforward.serialization.SerializationContext;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.DeserializeException;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.SerializeException;
import com.garvozo.ignition.gateway.storeforward.serialization.util.GenericObjectProtoHelper;
import com.garvozo.ignition.gateway.storeforward.sinks.annotations.DataSinkBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Names StoredProcedureGroupSink as the sink class bound to this data type.
 */
@DataSinkBinding(value = StoredProcedureGroupSink.class, reflectionPossible = true)
public class StoredProcedureData implements PersistentData {

    /**
     * Identifies this data type to store-and-forward with an id string, a localized name key, the
     * Serializer below, a subsystem and the class. getFlavor returns this single shared instance.
     */
    public static final PersistentFlavor<StoredProcedureData> FLAVOR = new DefaultPersistentFlavor<>(
        "transaction_group_stored_procedure",
        new LocalizedString("PersistentFlavor.TransactionGroup.StoredProcedureRecord"),
        new StoredProcedureData.Serializer(),
        SubSystemIdentifiers.TRANSACTION_GROUPS,
        StoredProcedureData.class
    );

    private final String procName;
    /**
     * Parameters are kept in insertion order, and getQuery emits one placeholder per entry, so the
     * list size must equal the procedure's argument count.
     */
    private final List<Parameter> params = new ArrayList<>();

    /**
     * @param procName should NOT include the 'call' word nor any parentheses.
     */
    public StoredProcedureData(String procName) {
        this.procName = procName;
    }

    /**
     * id is either an Integer position or a String parameter name, and the sink binds by index or
     * by name accordingly. jdbcType is a java.sql.Types code.
     */
    public void addParameter(Object id, Object value, int jdbcType) {
        this.params.add(new Parameter(id, value, jdbcType));
    }

    /**
     * Called only by the Serializer when it rebuilds an instance from a stored message.
     */
    private void addParameter(Parameter param) {
        this.params.add(param);
    }

    @Override
    public @Nonnull PersistentFlavor<StoredProcedureData> getFlavor() {
        return FLAVOR;
    }

    /**
     * Uses JDBC call escape syntax with one ? per parameter. For example, name sp_log with 3
     * parameters gives {call sp_log(?,?,?)}, and with none it gives {call sp_log()}.
     */
    public String getQuery() {
        String joinedParams = String.join(",", Collections.nCopies(this.params.size(), "?"));
        return String.format("{call %s(%s)}", this.procName, joinedParams);
    }

    /**
     * Private accessor used by equals, hashCode and the Serializer.
     */
    private String getProcName() {
        return procName;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<Parameter> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "StoredProcedureData{" +
            "procName='" + procName + '\'' +
            ", params=" + params +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredProcedureData that)) {
            return false;
        }
        // Equality compares the name and the parameter list in order. Parameter is a record, so
        // its equality covers id, value and jdbcType.
        return Objects.equals(getProcName(), that.getProcName()) && Objects.equals(getParams(), that.getParams());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getProcName(), getParams());
    }

    /**
     * One argument of the call. An Integer id is positional, and any other id is treated as a
     * name.
     */
    public record Parameter(Object id, Object value, int jdbcType) {

        /**
         * Only Integer ids count as indexes; any other id type goes down the by-name path in the
         * sink.
         */
        public boolean isIndexId() {
            return id instanceof Integer;
        }

        @Override
        public String toString() {
            return "Parameter{" +
                "id=" + id +
                ", value=" + value +
                ", jdbcType=" + jdbcType +
                '}';
        }
    }

    /**
     * Every format passes through StoredProcedureDataPB. Bytes are the message's wire form, and
     * JSON is protobuf's JSON mapping of it.
     */
    private static class Serializer implements PersistentSerializer<StoredProcedureData,
        TransactionGroupDataProto.StoredProcedureDataPB> {

        @Override
        public @Nonnull byte[] toBytes(StoredProcedureData data, @Nullable SerializationContext context) {
            return fromStoredProcToProto(data).toByteArray();
        }

        @Override
        public @Nonnull String toJson(StoredProcedureData data, @Nullable SerializationContext context) throws SerializeException {
            try {
                // Printing can throw InvalidProtocolBufferException, which is rewrapped as a
                // SerializeException naming this class.
                return fromStoredProcToJson(data);
            } catch (InvalidProtocolBufferException e) {
                throw new SerializeException(
                    "Unable to convert '%s' into a Json string!".formatted(getCompatibleClass().getSimpleName()), e);
            }
        }

        @Override
        public @Nonnull JsonElement toJsonElement(StoredProcedureData data, @Nullable SerializationContext context) throws SerializeException {
            try {
                // Prints the message to JSON text and parses it again, so this costs a print plus
                // a parse.
                return JsonParser.parseString(fromStoredProcToJson(data));
            } catch (InvalidProtocolBufferException e) {
                throw new SerializeException(
                    "Unable to convert '%s' into a JsonElement!".formatted(getCompatibleClass().getSimpleName()), e);
            }
        }

        @Override
        public TransactionGroupDataProto.StoredProcedureDataPB toProtoMessage(StoredProcedureData data, @Nullable SerializationContext context) {
            return fromStoredProcToProto(data);
        }

        @Override
        public @Nonnull StoredProcedureData fromBytes(byte[] bytes, @Nullable DeserializationContext context) throws DeserializeException {
            try {
                // Catches any Exception, not only parse errors, so failures while rebuilding the
                // parameters' generic values also surface as DeserializeException.
                return fromProtoToStoredProc(TransactionGroupDataProto.StoredProcedureDataPB.parseFrom(bytes));
            } catch (Exception e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided bytes!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public @Nonnull StoredProcedureData fromJson(String json, @Nullable DeserializationContext context) throws DeserializeException {
            try {
                return fromJsonToStoredProc(json);
            } catch (InvalidProtocolBufferException e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided Json string!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public @Nonnull StoredProcedureData fromJsonElement(JsonElement jsonElement, @Nullable DeserializationContext context) throws DeserializeException {
            try {
                // The element is turned back into text and then parsed as the message's JSON form.
                return fromJsonToStoredProc(jsonElement.toString());
            } catch (InvalidProtocolBufferException e) {
                throw new DeserializeException(
                    "Unable to create a '%s' from the provided JsonElement!".formatted(getCompatibleClass().getSimpleName()),
                    e);
            }
        }

        @Override
        public StoredProcedureData fromProtoMessage(TransactionGroupDataProto.StoredProcedureDataPB message, @Nullable DeserializationContext context) {
            return fromProtoToStoredProc(message);
        }

        @Override
        public @Nonnull Class<StoredProcedureData> getCompatibleClass() {
            return StoredProcedureData.class;
        }

        private static TransactionGroupDataProto.StoredProcedureDataPB fromStoredProcToProto(
            StoredProcedureData data) {
            // defaultString turns a null procedure name into an empty string, since protobuf
            // setters reject null.
            return TransactionGroupDataProto.StoredProcedureDataPB.newBuilder()
                .setProcName(StringUtils.defaultString(data.getProcName()))
                .addAllParams(data.getParams().stream().map(Serializer::toParameterPB).toList())
                .build();
        }

        private static StoredProcedureData fromProtoToStoredProc(TransactionGroupDataProto.StoredProcedureDataPB dataPB) {
            // An unset name in the message reads back as the empty string, which is protobuf's
            // default.
            StoredProcedureData storedProcedureData = new StoredProcedureData(dataPB.getProcName());

            // Parameters are re-added in message order, which preserves the positional order the
            // placeholders rely on.
            dataPB.getParamsList().stream()
                .map(Serializer::fromParameterPB)
                .forEach(storedProcedureData::addParameter);

            return storedProcedureData;
        }

        private static String fromStoredProcToJson(StoredProcedureData procedureData) throws InvalidProtocolBufferException {
            return JsonFormat.printer().print(fromStoredProcToProto(procedureData));
        }

        private static StoredProcedureData fromJsonToStoredProc(String json) throws InvalidProtocolBufferException {
            TransactionGroupDataProto.StoredProcedureDataPB.Builder builder = TransactionGroupDataProto.StoredProcedureDataPB.newBuilder();
            // merge fills the fresh builder. The default JsonFormat parser throws
            // InvalidProtocolBufferException on unknown fields.
            JsonFormat.parser().merge(json, builder);
            return fromProtoToStoredProc(builder.build());
        }

        private static TransactionGroupDataProto.ParameterPB toParameterPB(Parameter parameter) {
            // id and value are each wrapped as a generic object, and jdbcType is stored as its int
            // code.
            return TransactionGroupDataProto.ParameterPB.newBuilder()
                .setJdbcType(parameter.jdbcType())
                .setId(GenericObjectProtoHelper.toGenericObjectPB(parameter.id()))
                .setValue(GenericObjectProtoHelper.toGenericObjectPB(parameter.value()))
                .build();
        }

        /**
         * Reverses toParameterPB, so the id's Java type after reading decides again whether the
         * parameter is positional or named.
         */
        private static Parameter fromParameterPB(TransactionGroupDataProto.ParameterPB parameterPB) {
            return new Parameter(
                GenericObjectProtoHelper.fromGenericObjectPB(parameterPB.getId()),
                GenericObjectProtoHelper.fromGenericObjectPB(parameterPB.getValue()),
                parameterPB.getJdbcType());
        }
    }
}
