// Stand-in for the host platform's tag object kind.
package com.garvozo.ignition.common.tags.config.types;

public enum TagObjectType {
    Folder, AtomicTag, UdtInstance, UdtType, Provider
}
