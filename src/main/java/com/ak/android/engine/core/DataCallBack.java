/*
 * Result callback: a list on success, or a code and message on failure.
 */
package com.ak.android.engine.core;

import java.util.ArrayList;

public interface DataCallBack {
    void onSuccess(ArrayList list);

    void onFailure(int code, String msg);
}
