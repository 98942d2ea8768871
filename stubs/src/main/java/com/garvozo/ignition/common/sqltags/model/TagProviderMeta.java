// Stand-in for the host platform's tag provider metadata.
package com.garvozo.ignition.common.sqltags.model;

public interface TagProviderMeta {
}
