// Stand-in for the host platform's loaded module: its id, hook and state.
package com.garvozo.ignition.gateway.model;

public class GatewayModule {
    private final String id;
    private final Object hook;
    private volatile ModuleState state;

    public GatewayModule(String id, Object hook, ModuleState state) {
        this.id = id;
        this.hook = hook;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public Object getHook() {
        return hook;
    }

    public ModuleState getState() {
        return state;
    }

    public void setState(ModuleState state) {
        this.state = state;
    }
}
