/*
 * Converts ResourceId values to and from protobuf bytes, following the nesting ResourceId, then
 * ResourcePath, then ResourceType and StringPath. Encoding builds the nested messages from the
 * innermost outward through private helpers. Decoding reads them back and rebuilds the Java
 * objects in the same shape. toResourceIdPB is also called by LiveValueRequestAdapter to set a
 * nested resource id field, and the single stateless instance is shared through getInstance().
 */
package com.garvozo.factorysql.common.rpc.adapters;

import com.garvozo.ignition.common.StringPath;
import com.garvozo.ignition.common.protocolbuffers.ResourceIdProto;
import com.garvozo.ignition.common.protocolbuffers.ResourcePathProto;
import com.garvozo.ignition.common.protocolbuffers.StringPathProto;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.common.rpc.proto.BinaryAdapter;
import com.garvozo.ignition.common.rpc.proto.DeserializationContext;
import com.garvozo.ignition.common.rpc.proto.ProtoSerializationException;
import com.garvozo.ignition.common.rpc.proto.SerializationContext;

import java.util.Arrays;

public class ResourceIdAdapter implements BinaryAdapter<ResourceId> {

    private final static ResourceIdAdapter INSTANCE = new ResourceIdAdapter();

    public static ResourceIdAdapter getInstance() {
        return INSTANCE;
    }
    @Override
    public ResourceId decode(byte[] serialized, DeserializationContext context) throws ProtoSerializationException {
        try {
            ResourceIdProto.ResourceIdPB resourceIdPB = ResourceIdProto.ResourceIdPB.parseFrom(serialized);
            // Protobuf getters return default messages for unset fields, so a missing path or type
            // gives empty values here instead of null.
            ResourcePathProto.ResourcePathPB resourcePathPB = resourceIdPB.getResourcePath();
            ResourcePathProto.ResourceTypePB resourceTypePB = resourcePathPB.getResourceType();
            StringPathProto.StringPathPB stringPathPB = resourcePathPB.getPath();
            // The repeated parts keep their order, so parts ["a", "b"] give a two-part path with
            // "a" first.
            StringPath stringPath = StringPath.of(
                stringPathPB.getPartsList().toArray(new String[0])
            );

            ResourceType resourceType = new ResourceType(
                resourceTypePB.getModuleId(),
                resourceTypePB.getTypeId()
            );
            ResourcePath resourcePath = new ResourcePath(resourceType, stringPath);

            return new ResourceId(resourceIdPB.getCollectionName(), resourcePath);
        } catch (Exception e) {
            // Any parse or construction error is replaced by this exception, which carries only
            // this message and not its cause.
            throw new ProtoSerializationException("Error decoding ResourceId");
        }
    }

    @Override
    public byte[] encode(ResourceId any, SerializationContext context) throws ProtoSerializationException {
        return toResourceIdPB(any).toByteArray();
    }


    /**
     * Reachable from the package; LiveValueRequestAdapter uses it to embed the message directly in
     * its own request message.
     */
    protected ResourceIdProto.ResourceIdPB toResourceIdPB(ResourceId any) {
        // Protobuf builder setters reject null, so a null collection name or path fails here with
        // an exception.
        return ResourceIdProto.ResourceIdPB.newBuilder()
            .setCollectionName(any.getResourceCollectionName())
            .setResourcePath(toResourcePathPB(any.getResourcePath()))
            .build();
    }

    private ResourcePathProto.ResourcePathPB toResourcePathPB(ResourcePath resourcePath) {
        return ResourcePathProto.ResourcePathPB.newBuilder()
            .setResourceType(toResourceTypePB(resourcePath.getResourceType()))
            .setPath(toStringPathPB(resourcePath.getPath()))
            .build();
    }

    private ResourcePathProto.ResourceTypePB toResourceTypePB(ResourceType resourceType) {
        return ResourcePathProto.ResourceTypePB.newBuilder()
            .setModuleId(resourceType.moduleId())
            .setTypeId(resourceType.typeId())
            .build();
    }

    /**
     * Copies the path parts in order into the repeated field, which decode turns back into a
     * StringPath.
     */
    private StringPathProto.StringPathPB toStringPathPB(StringPath stringPath) {
        return StringPathProto.StringPathPB.newBuilder()
            .addAllParts(Arrays.stream(stringPath.getParts()).toList())
            .build();
    }

}
