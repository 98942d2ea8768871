// Stand-in for the host platform's designer context proxy.
package com.garvozo.ignition.designer;

public class DesignerContextProxy  {
}
