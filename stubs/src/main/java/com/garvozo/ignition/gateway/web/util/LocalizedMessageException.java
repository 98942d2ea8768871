// Stand-in for the host platform's exception whose message is a bundle key with arguments.
package com.garvozo.ignition.gateway.web.util;

import com.garvozo.ignition.common.BundleUtil;

public class LocalizedMessageException extends Exception {
    private final String key;
    private final Object[] args;

    public LocalizedMessageException(String key, Object... args) {
        super(key);
        this.key = key;
        this.args = args;
    }

    public LocalizedMessageException(String key, Throwable cause, Object... args) {
        super(key, cause);
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getLocalizedMessage() {
        return BundleUtil.get().getStringLenient(key, args);
    }
}
