// Stand-in for the host platform's upgrade of a legacy tag definition; the stand-in's definitions are already current.
package com.garvozo.ignition.common.tags.upgrade;

import com.garvozo.ignition.common.sqltags.TagDefinition;

public final class LegacyTagPropUpgrader {
    private LegacyTagPropUpgrader() {
    }

    public static TagDefinition upgradeLegacyDefinition(TagDefinition legacy, boolean keepLegacyProps) {
        return legacy;
    }
}
