package com.ak.android.video;

import com.ak.android.engine.ad.AdDataModel;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.core.AdRequest;
import com.ak.android.engine.core.DataCallBack;

import java.util.ArrayList;

/**
 * Loads video ads: the callback gets one AdItem per loaded ad.
 */
public class VideoAdRequest extends AdRequest {
    /** the ad type sent for video ads */
    public static final int AD_TYPE_VIDEO = 3;

    public VideoAdRequest(ArrayList adSpaceList, DataCallBack dataCallBack) {
        super(AD_TYPE_VIDEO, adSpaceList, dataCallBack);
    }

    @Override
    protected ArrayList onAdLoadSuccess(AdDataModel model) {
        ArrayList<AdItem> items = new ArrayList<AdItem>();
        // Each ad gets one item, in the model's order, so an empty model gives an empty list. No
        // MediaPlayer exists until an item's player is started.
        for (AdInfo ad : model.getAds()) {
            items.add(new AdItem(ad));
        }
        return items;
    }
}
