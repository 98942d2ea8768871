// Stand-in for the host platform's event stream editor view model.
package com.garvozo.eventstream.designer.api;

public interface EventStreamEditorViewModel  {
}
