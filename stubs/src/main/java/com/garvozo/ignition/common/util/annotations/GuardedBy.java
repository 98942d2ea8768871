package com.garvozo.ignition.common.util.annotations;

import java.lang.annotation.Documented;

/** Stand-in for the host platform's note of the lock that guards a field. */
@Documented
public @interface GuardedBy {
    String value();
}
