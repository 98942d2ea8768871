// Stand-in for the host platform's exception whose message is a bundle key.
package com.garvozo.ignition.common;

public class LocalizedMessageException extends Exception {
    public LocalizedMessageException(String key, Object... args) {
        super(BundleUtil.i18n(key, args));
    }
}
