// Stand-in for the host platform's web UI script module.
package com.garvozo.ignition.gateway.web.systemjs;

public class SystemJsModule {
    private final String id;
    private final String path;

    public SystemJsModule(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
