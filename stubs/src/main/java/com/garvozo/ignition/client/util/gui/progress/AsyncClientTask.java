// Stand-in for the host platform's background task run with progress.
package com.garvozo.ignition.client.util.gui.progress;

import com.garvozo.ignition.common.gui.progress.TaskProgressListener;

public interface AsyncClientTask {
    String getTaskTitle();

    boolean canCancel();

    void run(TaskProgressListener progressListener) throws Exception;
}
