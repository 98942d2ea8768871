// Stand-in for the host platform's SwingWorker-based view-model executor.
package com.garvozo.ignition.designer.mvvm;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import javax.swing.SwingWorker;

public class DefaultViewModelSwingWorkerExecutor implements ViewModelSwingWorkerExecutor {
    @Override
    public <R> void execute(Callable<R> work, BiConsumer<R, Exception> callback) {
        new SwingWorker<R, Void>() {
            protected R doInBackground() throws Exception {
                return work.call();
            }

            protected void done() {
                try {
                    callback.accept(get(), null);
                } catch (ExecutionException e) {
                    callback.accept(null, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                } catch (InterruptedException e) {
                    callback.accept(null, e);
                }
            }
        }.execute();
    }
}
