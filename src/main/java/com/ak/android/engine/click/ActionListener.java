/*
 * Callback taking one int action type and returning nothing.
 */
package com.ak.android.engine.click;

public interface ActionListener {
    void onAction(int actionType);
}
