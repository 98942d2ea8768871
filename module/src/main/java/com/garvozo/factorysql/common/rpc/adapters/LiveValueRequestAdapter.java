/*
 * Converts LiveValueRequest objects to and from protobuf bytes for the RPC serializer. encode
 * writes the group id, when present, as a nested resource id message built by ResourceIdAdapter,
 * and writes the extended info ids as a repeated integer field. decode reverses this and maps a
 * missing resource id back to a null group id. Any failure while decoding is wrapped in
 * ProtoSerializationException with its cause kept.
 */
package com.garvozo.factorysql.common.rpc.adapters;

import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.protobuf.LiveValueRequestProto;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.rpc.proto.BinaryAdapter;
import com.garvozo.ignition.common.rpc.proto.DeserializationContext;
import com.garvozo.ignition.common.rpc.proto.ProtoSerializationException;
import com.garvozo.ignition.common.rpc.proto.SerializationContext;

import java.util.Arrays;
import java.util.stream.Stream;

public class LiveValueRequestAdapter implements BinaryAdapter<LiveValueRequest> {

    /**
     * Stateless, so one shared instance serves every call.
     */
    private static final LiveValueRequestAdapter INSTANCE = new LiveValueRequestAdapter();

    public static final LiveValueRequestAdapter getInstance() {
        return INSTANCE;
    }
    @Override
    public LiveValueRequest decode(byte[] serialized, DeserializationContext context) throws ProtoSerializationException {
        try {
            LiveValueRequestProto.LiveValueRequestPB liveValueRequestPB =
                LiveValueRequestProto.LiveValueRequestPB.parseFrom(serialized);
            // An unset resource id comes back as protobuf's default message, so it is checked
            // with hasResourceId() and decoded as a null groupId.
            ResourceId resourceId = !liveValueRequestPB.hasResourceId() ? null : ResourceIdAdapter.getInstance().decode(
                liveValueRequestPB.getResourceId().toByteArray(),
                context
            );

            // Unboxes the repeated field into a primitive array; an empty field yields an empty
            // array rather than null.
            int[] extendedInfoIds = liveValueRequestPB.getExtendedInfoIdsList().stream()
                .mapToInt(i -> i).toArray();

            return new LiveValueRequest(resourceId, extendedInfoIds );
        } catch (Exception e) {
            // Reached by parse errors and by ResourceIdAdapter decode failures alike.
            throw new ProtoSerializationException(
                "Failed to deserialize LiveValueRequest",
                e
            );
        }
    }

    @Override
    public byte[] encode(LiveValueRequest any, SerializationContext context) throws ProtoSerializationException {
        LiveValueRequestProto.LiveValueRequestPB.Builder builder = LiveValueRequestProto.LiveValueRequestPB.newBuilder();

        // A null group id leaves the field unset, which decode turns back into null.
        if (any.getGroupId() != null) {
            builder.setResourceId(
                ResourceIdAdapter.getInstance().toResourceIdPB(any.getGroupId())
            );
        }

        // Stream.ofNullable turns a null id array into an empty list, so a null array and an empty
        // array encode the same way and both decode as an empty array; {3, 7} becomes the list [3,
        // 7].
        return builder
            .addAllExtendedInfoIds(
                Stream.ofNullable(any.getExtendedInfoIds())
                    .flatMap(ids -> Arrays.stream(ids).boxed())
                    .toList()
            ).build()
            .toByteArray();
    }

}
