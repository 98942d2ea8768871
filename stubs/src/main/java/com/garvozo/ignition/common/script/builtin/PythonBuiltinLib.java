// Stand-in for the host platform's mark of a built-in script library and where it mounts.
package com.garvozo.ignition.common.script.builtin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PythonBuiltinLib {
    String mountPath();

    String scope() default "";
}
