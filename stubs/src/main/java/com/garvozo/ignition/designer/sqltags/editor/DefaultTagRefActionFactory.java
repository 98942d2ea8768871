// Stand-in for the host platform's default tag ref action factory.
package com.garvozo.ignition.designer.sqltags.editor;

public class DefaultTagRefActionFactory  {
}
