// Stand-in for the host platform's rendering of a location as path elements.
package com.garvozo.ignition.designer.location;

import java.util.ArrayList;
import java.util.List;

public class LocationRenderingInfo {
    private final List<String> elements = new ArrayList<>();

    public void addPathElement(String element) {
        elements.add(element);
    }

}
