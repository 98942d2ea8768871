// Stand-in for the host platform's utils.
package com.garvozo.ignition.designer.util;

public class UIUtils  {
}
