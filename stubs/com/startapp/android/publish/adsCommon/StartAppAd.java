// Stand-in for the StartApp ad SDK's interstitial ad (an ad service that is not rebuilt here): it
// loads nothing, is never ready and shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
