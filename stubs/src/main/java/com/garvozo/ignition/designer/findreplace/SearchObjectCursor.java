// Stand-in for the host platform's search object cursor.
package com.garvozo.ignition.designer.findreplace;

public abstract class SearchObjectCursor implements java.util.Iterator<SearchObject> {
}
