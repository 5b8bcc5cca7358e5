// Small working replacement for the maker's com.daltevex.timer library, which can't be had here.
package com.daltevex.timer;

public interface CPTimerListener {
    void timerTriggered();
}
