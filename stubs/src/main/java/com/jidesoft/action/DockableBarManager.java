// Stand-in for the commercial JIDE dockable bar manager.
package com.jidesoft.action;

public class DockableBarManager {
}
