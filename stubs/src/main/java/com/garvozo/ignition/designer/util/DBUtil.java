// Stand-in for the host platform's util.
package com.garvozo.ignition.designer.util;

public class DBUtil  {
}
