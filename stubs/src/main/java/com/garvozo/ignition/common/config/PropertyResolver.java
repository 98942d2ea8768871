// Stand-in for the host platform's property resolver: finds a property key by its id.
package com.garvozo.ignition.common.config;

public interface PropertyResolver {
    Property<?> resolve(String id);
}
