// Stand-in for the host platform's basic tag edit controller.
package com.garvozo.ignition.designer.sqltags.config.adapters;

public class BasicTagEditController<T>  {
}
