package com.ak.android.engine.click;

/**
 * Hands the events of a deep link on to the handler's listener.
 */
final class DeepLinkListener implements EventListener {
    final ClickHandler handler;

    DeepLinkListener(ClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onEvent(int eventType, Object... args) {
        // The handler's listener is read on every event; events are dropped while it has none.
        if (this.handler.getListener() != null) {
            this.handler.getListener().onEvent(eventType, args);
        }
    }
}
