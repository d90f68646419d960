package com.ak.android.engine.ad;

import com.ak.android.base.model.BaseModel;

import java.util.ArrayList;

/**
 * A model holding the ads it loaded.
 */
public abstract class AdDataModel extends BaseModel {
    /**
     * Results are appended, so loading the same model twice keeps the first batch too.
     */
    protected final ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

    public final ArrayList<AdInfo> getAds() {
        return ads;
    }
}
