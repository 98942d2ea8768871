// Stand-in for the host platform's localized string bundles.
package com.garvozo.ignition.common;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Resolves keys through the bundles added under a prefix ("fsql.x" looks up "x" in the "fsql" bundles), then through plain keys. */
public class BundleUtil {
    private static final BundleUtil INSTANCE = new BundleUtil();
    private final List<String[]> prefixes = new ArrayList<>();
    private final List<ResourceBundle> bundles = new ArrayList<>();

    public static BundleUtil get() {
        return INSTANCE;
    }

    public static String i18n(String key, Object... args) {
        String s = INSTANCE.getString(key);
        return args == null || args.length == 0 ? s : MessageFormat.format(s, args);
    }

    public synchronized void addBundle(String prefix, Class<?> relativeTo, String name) {
        String pkg = relativeTo.getPackageName().replace('.', '/');
        add(prefix, ResourceBundle.getBundle(pkg + "/" + name, Locale.getDefault(), relativeTo.getClassLoader()));
    }

    public synchronized void addBundle(String prefix, ClassLoader loader, String name) {
        add(prefix, ResourceBundle.getBundle(name, Locale.getDefault(), loader));
    }

    private void add(String prefix, ResourceBundle bundle) {
        prefixes.add(new String[] {prefix});
        bundles.add(bundle);
    }

    private synchronized String find(String key) {
        for (int i = 0; i < bundles.size(); i++) {
            ResourceBundle b = bundles.get(i);
            String p = prefixes.get(i)[0] + ".";
            for (String k : new String[] {key.startsWith(p) ? key.substring(p.length()) : null, key}) {
                if (k != null) {
                    try {
                        return b.getString(k);
                    } catch (MissingResourceException e) {
                        // next
                    }
                }
            }
        }
        return null;
    }

    /** The text for the key, or the key itself in brackets when no bundle holds it. */
    public String getString(String key) {
        String s = find(key);
        return s == null ? "[" + key + "]" : s;
    }

    /** The text for the key, or the key itself when no bundle holds it. */
    public String getStringLenient(String key) {
        String s = find(key);
        return s == null ? key : s;
    }

    public String getStringLenient(String key, Object... args) {
        return MessageFormat.format(getStringLenient(key), args);
    }

    public boolean hasKey(String key) {
        return find(key) != null;
    }
}
