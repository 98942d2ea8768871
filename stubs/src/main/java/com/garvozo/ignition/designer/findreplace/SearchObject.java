// Stand-in for the host platform's searchable text of a find/replace search.
package com.garvozo.ignition.designer.findreplace;

import javax.swing.Icon;

public interface SearchObject {
    Icon getIcon();

    String getName();

    String getOwnerName();

    String getText();

    void setText(String text);

    void locate();
}
