// Stand-in for the host platform's progress listener.
package com.garvozo.ignition.common.gui.progress;

public interface ProgressListener {
    void setProgressMax(int max);

    void setIndeterminate(boolean indeterminate);

    void setProgress(int progress);
}
