// Stand-in for the host platform's project save context.
package com.garvozo.ignition.designer.model;

public class SaveContext {
}
