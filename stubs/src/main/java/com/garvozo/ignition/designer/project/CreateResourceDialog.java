// Stand-in for the host platform's create resource dialog.
package com.garvozo.ignition.designer.project;

public class CreateResourceDialog  {
}
