// Stand-in for the host platform's textlike component.
package com.garvozo.ignition.designer.util;

public interface TextlikeComponent  {
}
