// Stand-in for the host platform's module that can open a location.
package com.garvozo.ignition.designer.location;

public interface Locatable {
    void updateLocationRenderer(LocationRenderingInfo builder, Location location);

    void locate(Location location);
}
