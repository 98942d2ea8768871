// Stand-in for the host platform's kind of stored data, with its serializer.
package com.garvozo.ignition.gateway.storeforward.flavor;

import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.serialization.PersistentSerializer;

public interface PersistentFlavor<T extends PersistentData> {
    String getId();

    LocalizedString getDescription();

    PersistentSerializer<T, ?> getSerializer();

    String getSubSystem();

    Class<T> getDataClass();
}
