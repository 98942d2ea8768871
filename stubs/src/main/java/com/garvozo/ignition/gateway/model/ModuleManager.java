// Stand-in for the host platform's module manager: the loaded modules by id.
package com.garvozo.ignition.gateway.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {
    private final Map<String, GatewayModule> modules = new ConcurrentHashMap<>();

    public void addModule(GatewayModule module) {
        modules.put(module.getId(), module);
    }

    public GatewayModule getModule(String id) {
        return modules.get(id);
    }
}
