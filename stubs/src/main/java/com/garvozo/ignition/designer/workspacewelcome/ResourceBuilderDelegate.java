// Stand-in for the host platform's resource builder delegate.
package com.garvozo.ignition.designer.workspacewelcome;

public class ResourceBuilderDelegate  {
}
