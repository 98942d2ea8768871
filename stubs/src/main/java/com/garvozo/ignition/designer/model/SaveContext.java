// Stand-in for the host platform's save context.
package com.garvozo.ignition.designer.model;

public class SaveContext  {
}
