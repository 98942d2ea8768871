// Stand-in for the host platform's expression function factory.
package com.garvozo.ignition.common.expressions;

public interface FunctionFactory {
}
