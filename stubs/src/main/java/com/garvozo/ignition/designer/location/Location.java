// Stand-in for the host platform's location.
package com.garvozo.ignition.designer.location;

public class Location  {
}
