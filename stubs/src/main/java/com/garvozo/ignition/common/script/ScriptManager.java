// Stand-in for the host platform's script manager: the script modules by their mount path.
package com.garvozo.ignition.common.script;

import com.garvozo.ignition.common.script.hints.PropertiesFileDocProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScriptManager {
    private final Map<String, Object> modules = new ConcurrentHashMap<>();

    public void addScriptModule(String path, Object module, PropertiesFileDocProvider docProvider) {
        modules.put(path, module);
    }
}
