// Stand-in for the host platform's mark of a script function and its doc bundle prefix.
package com.garvozo.ignition.common.script.hints;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ScriptFunction {
    String docBundlePrefix() default "";
}
