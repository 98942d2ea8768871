// Stand-in for the host platform's cut/copy/paste/delete handler of a workspace.
package com.garvozo.ignition.designer.model;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;

public interface EditActionHandler {
    boolean canCopy();

    boolean canDelete();

    boolean canPaste(Clipboard clipboard);

    Transferable doCopy();

    Transferable doCut();

    void doDelete();

    void doPaste(Transferable contents);
}
