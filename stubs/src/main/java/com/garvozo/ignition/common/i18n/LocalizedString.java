// Stand-in for the host platform's bundle key that is resolved when shown.
package com.garvozo.ignition.common.i18n;

import com.garvozo.ignition.common.BundleUtil;

public class LocalizedString {
    private final String key;
    private final Object[] args;

    public LocalizedString(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return BundleUtil.get().getStringLenient(key, args);
    }
}
