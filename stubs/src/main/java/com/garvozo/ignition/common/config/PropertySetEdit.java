// Stand-in for the host platform's editable property set.
package com.garvozo.ignition.common.config;

public interface PropertySetEdit {
}
