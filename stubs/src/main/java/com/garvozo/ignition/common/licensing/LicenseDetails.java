// Stand-in for the host platform's module licence details: named licence values.
package com.garvozo.ignition.common.licensing;

public interface LicenseDetails {
    String getLicenseDetail(String key);
}
