// Stand-in for the host platform's script manager: the script modules by their mount path.
package com.garvozo.ignition.common.script;

import com.garvozo.ignition.common.script.hints.PropertiesFileDocProvider;
import com.garvozo.ignition.common.script.hints.ScriptFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScriptManager {
    private final Map<String, Object> modules = new ConcurrentHashMap<>();

    public void addScriptModule(String path, Object module, PropertiesFileDocProvider docProvider) {
        modules.put(path, module);
    }

    /**
     * Calls a script function as a script does, for example
     * {@code invoke("system.groups.removeGroups", "proj", paths)}: the module's method of that name
     * marked as a script function, with the arguments by position.
     */
    public Object invoke(String function, Object... args) throws Exception {
        int dot = function.lastIndexOf('.');
        Object module = modules.get(function.substring(0, Math.max(dot, 0)));
        if (module == null) {
            throw new IllegalArgumentException("No script module for " + function);
        }
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(function.substring(dot + 1)) && m.isAnnotationPresent(ScriptFunction.class)
                && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ex ? ex : e;
                }
            }
        }
        throw new NoSuchMethodException(function);
    }
}
