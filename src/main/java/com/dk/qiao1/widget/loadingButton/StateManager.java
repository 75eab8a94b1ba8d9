/*
 * Keeps a snapshot of a CircularProgressButton's progress and enabled flag. The snapshot is taken
 * at construction, and saveProgress refreshes the progress later.
 */
package com.dk.qiao1.widget.loadingButton;

class StateManager {

    private int mProgress;
    private boolean mIsEnabled;

    public StateManager(CircularProgressButton cpb) {
        mIsEnabled = cpb.isEnabled();
        mProgress = cpb.getProgress();
    }

    public void saveProgress(CircularProgressButton cpb) {
        mProgress = cpb.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Compares the button with the snapshot. If progress differs, it re-applies the button's
     * current progress; otherwise, if only the enabled flag differs, it re-applies that flag.
     */
    public void checkState(CircularProgressButton cpb) {
        if (cpb.getProgress() != getProgress()) {
            cpb.setProgress(cpb.getProgress());
        } else if (cpb.isEnabled() != isEnabled()) {
            cpb.setEnabled(cpb.isEnabled());
        }
    }
}
