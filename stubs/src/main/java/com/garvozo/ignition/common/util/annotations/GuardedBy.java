// Stand-in for the host platform's note of the lock that guards a field.
package com.garvozo.ignition.common.util.annotations;

import java.lang.annotation.Documented;

@Documented
public @interface GuardedBy {
    String value();
}
