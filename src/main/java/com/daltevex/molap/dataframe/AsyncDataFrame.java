/*
 * Delays re-mapping of a wrapped frame with a timer: each scheduled update restarts the timer, and
 * the work runs through updateImmediatelly only when the timer fires.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.timer.CPTimer;
import com.daltevex.timer.CPTimerListener;

/**
 * Data frame which supports lazy re-mapping.
 */
public class AsyncDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

    private final CPTimer timer;

    public AsyncDataFrame(DataFrame<R, C, V> dataFrame, CPTimer timer) {
        super(dataFrame, null);
        this.timer = timer;
        timer.addTimerListener(new CPTimerListener() {
            public void timerTriggered() {
                updateImmediatelly();
            }
        });
    }

    @Override
    protected void scheduleUpdate() {
        timer.restart();
    }

}
