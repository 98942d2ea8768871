// Stand-in for the host platform's background executor for view models.
package com.garvozo.ignition.designer.mvvm;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

public interface ViewModelSwingWorkerExecutor {
    /** Runs the work off the event thread, then hands its result or error to the callback on it. */
    <R> void execute(Callable<R> work, BiConsumer<R, Exception> callback);
}
