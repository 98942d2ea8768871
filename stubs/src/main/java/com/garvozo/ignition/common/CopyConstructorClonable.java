// Stand-in for the host platform's marker for classes that are copied through a copy constructor.
package com.garvozo.ignition.common;

public interface CopyConstructorClonable {
}
