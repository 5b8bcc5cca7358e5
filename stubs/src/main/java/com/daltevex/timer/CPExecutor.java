// Small working replacement for the maker's com.daltevex.timer library, which can't be had here.
package com.daltevex.timer;

/**
 * Runs incremental commands step by step.
 */
public class CPExecutor {

    /**
     * One step of an incremental job.
     */
    public interface Command {
        /**
         * @return true if there are more steps to run
         */
        boolean execute();
    }

    public interface Cancelable {
        void cancel();
    }

    /**
     * Runs the command's steps, here at once, until it reports that none is left; so nothing is left to cancel.
     */
    public Cancelable scheduleIncremental(Command command) {
        while (command.execute()) {
        }
        return new Cancelable() {
            @Override
            public void cancel() {
            }
        };
    }
}
