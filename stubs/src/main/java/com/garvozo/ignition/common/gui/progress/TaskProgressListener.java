// Stand-in for the host platform's task progress listener.
package com.garvozo.ignition.common.gui.progress;

public class TaskProgressListener implements ProgressListener {
    private volatile String note = "";
    private volatile int progress;
    private volatile int maxProgress;
    private volatile boolean canceled;

    public void setNote(String note) { this.note = note; }


    public void setProgress(int progress) { this.progress = progress; }


    public void setProgressMax(int max) { this.maxProgress = max; }

    public void setIndeterminate(boolean indeterminate) { }

    public boolean isCanceled() { return canceled; }

    public void cancel() { canceled = true; }
}
