// Stand-in for the host platform's resource bundle registry: bundles read from .properties files under a key prefix.
package com.garvozo.ignition.common;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class BundleUtil {
    private static final BundleUtil INSTANCE = new BundleUtil();

    private final Map<String, List<ResourceBundle>> bundles = new ConcurrentHashMap<>();
    private final Map<String, String> replacements = new LinkedHashMap<>();

    public static BundleUtil get() {
        return INSTANCE;
    }

    /** The text for the key, or the key itself when no bundle has it. */
    public static String i18n(String key, Object... args) {
        return get().getStringLenient(key, args);
    }

    /** Adds the bundle "name" found at the class loader's root under the prefix. */
    public void addBundle(String prefix, ClassLoader loader, String name) {
        bundles.computeIfAbsent(prefix, k -> new ArrayList<>()).add(ResourceBundle.getBundle(name, Locale.ROOT, loader));
    }

    /** Adds the bundle "name" found in the class's package under the prefix. */
    public void addBundle(String prefix, Class<?> relativeTo, String name) {
        String pkg = relativeTo.getPackageName();
        addBundle(prefix, relativeTo.getClassLoader(), pkg.isEmpty() ? name : pkg + "." + name);
    }

    public void removeBundle(String prefix) {
        bundles.remove(prefix);
    }

    /** Text "%NAME%" in bundle values is replaced by the value. */
    public synchronized void addReplacement(String name, String value) {
        replacements.put(name, value);
    }

    public synchronized void removeReplacement(String name) {
        replacements.remove(name);
    }

    /** The text for "prefix.key", formatted with the arguments; null when no bundle has it. */
    public String getString(String key, Object... args) {
        int dot = key == null ? -1 : key.indexOf('.');
        if (dot < 0) return null;
        List<ResourceBundle> list = bundles.get(key.substring(0, dot));
        if (list == null) return null;
        String sub = key.substring(dot + 1);
        for (int i = list.size() - 1; i >= 0; i--) {
            try {
                return format(list.get(i).getString(sub), args);
            } catch (MissingResourceException ignored) {
            }
        }
        return null;
    }

    /** As getString, but the key itself when no bundle has it. */
    public String getStringLenient(String key, Object... args) {
        String s = getString(key, args);
        return s == null ? key : s;
    }

    private synchronized String format(String text, Object... args) {
        for (Map.Entry<String, String> r : replacements.entrySet()) text = text.replace("%" + r.getKey() + "%", r.getValue());
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
