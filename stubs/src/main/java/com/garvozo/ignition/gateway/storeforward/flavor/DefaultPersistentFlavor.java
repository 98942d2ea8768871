// Stand-in for the host platform's plain flavor.
package com.garvozo.ignition.gateway.storeforward.flavor;

import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.serialization.PersistentSerializer;

public class DefaultPersistentFlavor<T extends PersistentData> implements PersistentFlavor<T> {
    private final String id;
    private final LocalizedString description;
    private final PersistentSerializer<T, ?> serializer;
    private final String subSystem;
    private final Class<T> dataClass;

    public DefaultPersistentFlavor(String id, LocalizedString description, PersistentSerializer<T, ?> serializer,
        String subSystem, Class<T> dataClass) {
        this.id = id;
        this.description = description;
        this.serializer = serializer;
        this.subSystem = subSystem;
        this.dataClass = dataClass;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public LocalizedString getDescription() {
        return description;
    }

    @Override
    public PersistentSerializer<T, ?> getSerializer() {
        return serializer;
    }

    @Override
    public String getSubSystem() {
        return subSystem;
    }

    @Override
    public Class<T> getDataClass() {
        return dataClass;
    }
}
