// Stand-in for the host platform's base gateway module hook: the callbacks the host makes.
package com.garvozo.ignition.gateway.model;

import com.garvozo.ignition.common.licensing.LicenseState;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.gateway.dataroutes.RouteGroup;
import com.garvozo.ignition.gateway.rpc.GatewayRpcImplementation;

import java.util.Optional;

public abstract class AbstractGatewayModuleHook {
    public abstract void setup(GatewayContext context);

    public abstract void startup(LicenseState activationState);

    public abstract void shutdown();

    public void initializeScriptManager(ScriptManager manager) {
    }

    public void notifyLicenseStateChanged(LicenseState licenseState) {
    }

    public boolean isMakerEditionCompatible() {
        return false;
    }

    public Optional<GatewayRpcImplementation> getRpcImplementation() {
        return Optional.empty();
    }

    public Optional<String> getMountedResourceFolder() {
        return Optional.empty();
    }

    public Optional<String> getMountPathAlias() {
        return Optional.empty();
    }

    public void mountRouteHandlers(RouteGroup routes) {
    }
}
