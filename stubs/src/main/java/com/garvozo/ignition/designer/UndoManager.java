// Stand-in for the host platform's designer undo manager.
package com.garvozo.ignition.designer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Undo and redo stacks per selected context, and one for the project's resources; an action
 * added is taken as already done. Undo and redo take the latest action of the selected context
 * or of the project, whichever came last.
 */
public class UndoManager {
    private static final UndoManager INSTANCE = new UndoManager();
    private static final Object NO_CONTEXT = new Object();
    private static final Object PROJECT = new Object();
    private final Map<Object, Deque<Entry>> undo = new HashMap<>();
    private final Map<Object, Deque<Entry>> redo = new HashMap<>();
    private Object selectedContext;
    private long sequence;

    public interface UndoAction {
        boolean execute();

        boolean undo();

        String getDescription();

        default boolean isGroupSequenceIndependent() {
            return false;
        }
    }

    /** An action on the project's resources (create, rename, paste, delete), whatever the selection. */
    public interface ProjectAction extends UndoAction {
    }

    private record Entry(UndoAction action, long seq, Object key) {
    }

    public static UndoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(UndoAction action) {
        Object key = action instanceof ProjectAction ? PROJECT : selectedContext == null ? NO_CONTEXT : selectedContext;
        undo.computeIfAbsent(key, k -> new ArrayDeque<>()).push(new Entry(action, ++sequence, key));
        redo.remove(key);
    }

    public synchronized void setSelectedContext(Object context) {
        this.selectedContext = context;
    }

    /** The latest entry on the selected context's stack or the project's stack. */
    private Entry latest(Map<Object, Deque<Entry>> stacks) {
        Deque<Entry> ctx = stacks.get(selectedContext == null ? NO_CONTEXT : selectedContext);
        Deque<Entry> project = stacks.get(PROJECT);
        Entry a = ctx == null ? null : ctx.peek();
        Entry b = project == null ? null : project.peek();
        return a == null || (b != null && b.seq() > a.seq()) ? b : a;
    }

    public synchronized void undo() {
        Entry e = latest(undo);
        if (e != null) {
            undo.get(e.key()).pop();
            if (e.action().undo()) {
                redo.computeIfAbsent(e.key(), k -> new ArrayDeque<>()).push(e);
            }
        }
    }

    public synchronized void redo() {
        Entry e = latest(redo);
        if (e != null) {
            redo.get(e.key()).pop();
            if (e.action().execute()) {
                undo.computeIfAbsent(e.key(), k -> new ArrayDeque<>()).push(e);
            }
        }
    }
}
