// Stand-in for the host platform's licence state. It always refuses: the trial has expired and no module licence is held.
package com.garvozo.ignition.common.licensing;

public class LicenseState {
    public boolean isTrialExpired() {
        return true;
    }

    public LicenseDetails getModuleLicense() {
        return null;
    }
}
