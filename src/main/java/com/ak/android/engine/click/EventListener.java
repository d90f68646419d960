package com.ak.android.engine.click;

/**
 * Click events; 3: the user confirmed the download.
 */
public interface EventListener {
    /**
     * Event 1 carries the opened URL as its argument; event 3 carries none.
     */
    void onEvent(int eventType, Object... args);
}
