// Stand-in for the host platform's binding of a stored data class to the sink that stores it.
package com.garvozo.ignition.gateway.storeforward.sinks.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataSinkBinding {
    /** The sink class; it has a (GatewayContext, String datasource) constructor. */
    Class<?> value();

    boolean reflectionPossible() default false;
}
