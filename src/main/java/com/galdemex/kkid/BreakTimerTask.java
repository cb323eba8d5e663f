/*
 * Timer task that, on each run on the Timer's thread, has its ScreenTimeManager update its state.
 */
package com.galdemex.kkid;

import java.util.TimerTask;

public final class BreakTimerTask extends TimerTask {
    public final ScreenTimeManager owner;

    public BreakTimerTask(ScreenTimeManager mgr) {
        super();
        this.owner = mgr;
    }

    @Override
    public final void run() {
        owner.updateState();
    }
}
