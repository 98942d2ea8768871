// Stand-in for the host platform's RPC serializer: values go through their registered adapters; lists and
// arrays of values, and other values through Java serialization.
package com.garvozo.ignition.common.rpc.proto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProtoRpcSerializer implements SerializationContext, DeserializationContext {
    private static final int NULL = 0, ADAPTED = 1, LIST = 2, ARRAY = 3, JAVA = 4;

    private final Map<Class<?>, BinaryAdapter<?>> adapters;

    private ProtoRpcSerializer(Map<Class<?>, BinaryAdapter<?>> adapters) {
        this.adapters = adapters;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Class<?>, BinaryAdapter<?>> adapters = new LinkedHashMap<>();

        public <T> Builder addBinaryAdapter(Class<T> type, BinaryAdapter<T> adapter) {
            adapters.put(type, adapter);
            return this;
        }

        public ProtoRpcSerializer build() {
            return new ProtoRpcSerializer(new LinkedHashMap<>(adapters));
        }
    }

    @Override
    public byte[] encode(Object value) throws ProtoSerializationException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            write(out, value);
        } catch (IOException e) {
            throw new ProtoSerializationException("Unable to encode " + value, e);
        }
        return bytes.toByteArray();
    }

    @Override
    public Object decode(byte[] data) throws ProtoSerializationException {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            return read(in);
        } catch (IOException | ClassNotFoundException e) {
            throw new ProtoSerializationException("Unable to decode value", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void write(DataOutputStream out, Object value) throws IOException, ProtoSerializationException {
        if (value == null) {
            out.writeByte(NULL);
            return;
        }
        for (Map.Entry<Class<?>, BinaryAdapter<?>> e : adapters.entrySet()) {
            if (e.getKey().isInstance(value)) {
                byte[] b = ((BinaryAdapter) e.getValue()).encode(value, this);
                out.writeByte(ADAPTED);
                out.writeUTF(e.getKey().getName());
                out.writeInt(b.length);
                out.write(b);
                return;
            }
        }
        if (value instanceof List) {
            out.writeByte(LIST);
            out.writeInt(((List<?>) value).size());
            for (Object o : (List<?>) value) write(out, o);
        } else if (value instanceof Object[]) {
            out.writeByte(ARRAY);
            out.writeUTF(value.getClass().getComponentType().getName());
            out.writeInt(((Object[]) value).length);
            for (Object o : (Object[]) value) write(out, o);
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
                oos.writeObject(value);
            }
            out.writeByte(JAVA);
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
        }
    }

    private Object read(DataInputStream in) throws IOException, ClassNotFoundException, ProtoSerializationException {
        int kind = in.readByte();
        switch (kind) {
            case NULL:
                return null;
            case ADAPTED: {
                String type = in.readUTF();
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                for (Map.Entry<Class<?>, BinaryAdapter<?>> e : adapters.entrySet()) {
                    if (e.getKey().getName().equals(type)) return e.getValue().decode(b, this);
                }
                throw new ProtoSerializationException("No adapter for " + type);
            }
            case LIST: {
                int n = in.readInt();
                List<Object> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(read(in));
                return list;
            }
            case ARRAY: {
                Class<?> type = Class.forName(in.readUTF(), false, Thread.currentThread().getContextClassLoader());
                Object[] arr = (Object[]) java.lang.reflect.Array.newInstance(type, in.readInt());
                for (int i = 0; i < arr.length; i++) arr[i] = read(in);
                return arr;
            }
            case JAVA: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b))) {
                    return ois.readObject();
                }
            }
            default:
                throw new ProtoSerializationException("Unknown value kind " + kind);
        }
    }
}
