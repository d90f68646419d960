package com.ak.android.engine.core;

import com.ak.android.base.model.BaseModel;

/**
 * Creates a model and loads it; the model reports back through onModelSuccessLoad or
 * onModelFailedLoad.
 */
public abstract class ModelLoader {

    public abstract void onModelSuccessLoad(BaseModel model);

    public abstract void onModelFailedLoad(BaseModel model, int type, String error, Throwable cause);

    public abstract BaseModel onCreateModel(Object... params);

    /**
     * Each call creates a new model, so separate loads never share state.
     */
    public final void load(Object... params) {
        onCreateModel(params).load();
    }
}
