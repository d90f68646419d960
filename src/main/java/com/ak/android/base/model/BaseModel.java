/*
 * Declares a single abstract load() for each model subclass to implement.
 */
package com.ak.android.base.model;

public abstract class BaseModel {

    public abstract void load();
}
