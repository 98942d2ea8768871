// Stand-in for the host platform's data kept by store-and-forward.
package com.garvozo.ignition.gateway.storeforward.data;

import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;

public interface PersistentData {
    PersistentFlavor<?> getFlavor();
}
