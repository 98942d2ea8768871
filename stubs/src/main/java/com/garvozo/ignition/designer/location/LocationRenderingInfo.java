// Stand-in for the host platform's location rendering info.
package com.garvozo.ignition.designer.location;

public class LocationRenderingInfo  {
}
