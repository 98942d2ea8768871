// Stand-in for the host platform's ignition designer.
package com.garvozo.ignition.designer;

public class IgnitionDesigner  {
}
