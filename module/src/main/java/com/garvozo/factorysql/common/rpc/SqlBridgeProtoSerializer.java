/*
 * Builds one protobuf RPC serializer that knows how to turn LiveValueRequest and ResourceId values
 * into bytes, and hands it out through a static accessor.
 */
package com.garvozo.factorysql.common.rpc;

import com.garvozo.factorysql.common.groups.livevalues.LiveValueRequest;
import com.garvozo.factorysql.common.rpc.adapters.LiveValueRequestAdapter;
import com.garvozo.factorysql.common.rpc.adapters.ResourceIdAdapter;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.rpc.proto.ProtoRpcSerializer;

public class SqlBridgeProtoSerializer {
    /**
     * Built once when the class loads from two stateless adapter singletons, so every get() call
     * returns this same instance.
     */
    private static final ProtoRpcSerializer SERIALIZER = ProtoRpcSerializer.newBuilder()
        .addBinaryAdapter(LiveValueRequest.class, LiveValueRequestAdapter.getInstance())
        .addBinaryAdapter(ResourceId.class, ResourceIdAdapter.getInstance())
        .build();

    /**
     * Private so the class is used only through its static accessor.
     */
    private SqlBridgeProtoSerializer(){}

    public static ProtoRpcSerializer get() {
        return SERIALIZER;
    }
}
