/*
 * Reads two details from a license: an edition that limits use to historical groups, and a numeric
 * tag limit. The constructor derives both once. isGroupLicensed and getTagLimit then only read
 * these fields, and equals compares just these two.
 */
package com.garvozo.factorysql.common.licensing;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.licensing.LicenseDetails;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;

public class SqlBridgeLicense {

    private static String EDITION_KEY = "edition";
    private static String HISTORICAL_EDITION = "limited";
    private static String TAG_LIMIT_KEY = "tags";

    boolean historicalOnly = false;
    int tagLimit = 0;

    public SqlBridgeLicense(LicenseDetails license) {

        String histEdition = license == null ? null : license.getLicenseDetail(EDITION_KEY);
        // The edition match ignores case. A null license or a missing edition detail leaves
        // historicalOnly false, so every non-null type is licensed.
        historicalOnly = histEdition != null && TypeUtilities.equalsIgnoreCase(HISTORICAL_EDITION, histEdition);

        String tagLimitStr = license == null ? null :  license.getLicenseDetail(TAG_LIMIT_KEY);
        // A blank or missing value gives 0. A non-numeric value such as "abc" is logged and also
        // gives 0.
        try {
            tagLimit = StringUtils.isBlank(tagLimitStr) ? 0 : Integer.parseInt(tagLimitStr);
        }
        catch(Exception e) {
            LogManager.getLogger("sqlbridge.Licensing").error("Illegal value in license file for tag limit parameter", e);
            tagLimit = 0;
        }
    }

    public boolean isGroupLicensed(String typeKey) {
        // A null key always fails. With historicalOnly set, only "historical" passes, in any
        // letter case.
        return typeKey != null && (!historicalOnly || typeKey.equalsIgnoreCase("historical"));
    }

    public int getTagLimit() {
        return tagLimit;
    }

    @Override
    public boolean equals(Object obj) {
        if( obj == null || obj.getClass()!= this.getClass()) {
            return false;
        }
        SqlBridgeLicense sblicense = (SqlBridgeLicense)obj;
        return historicalOnly == sblicense.historicalOnly && tagLimit == sblicense.tagLimit;
    }
}
