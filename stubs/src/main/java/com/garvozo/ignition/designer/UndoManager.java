// Stand-in for the host platform's designer undo manager.
package com.garvozo.ignition.designer;

import java.util.ArrayDeque;
import java.util.Deque;

/** Undo and redo stacks per selected context; an action added is taken as already done. */
public class UndoManager {
    private static final UndoManager INSTANCE = new UndoManager();
    private final Deque<UndoAction> undo = new ArrayDeque<>();
    private final Deque<UndoAction> redo = new ArrayDeque<>();
    private Object selectedContext;

    public interface UndoAction {
        boolean execute();

        boolean undo();

        String getDescription();

        default boolean isGroupSequenceIndependent() {
            return false;
        }
    }

    public static UndoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(UndoAction action) {
        undo.push(action);
        redo.clear();
    }

    public synchronized void setSelectedContext(Object context) {
        this.selectedContext = context;
    }




    public synchronized void undo() {
        if (!undo.isEmpty()) {
            UndoAction a = undo.pop();
            if (a.undo()) {
                redo.push(a);
            }
        }
    }

    public synchronized void redo() {
        if (!redo.isEmpty()) {
            UndoAction a = redo.pop();
            if (a.execute()) {
                undo.push(a);
            }
        }
    }
}
