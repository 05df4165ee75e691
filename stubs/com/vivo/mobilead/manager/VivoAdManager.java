// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Init of the ad SDK stand-in: fails without a media id, else succeeds. */
public class VivoAdManager {
    private static final VivoAdManager instance = new VivoAdManager();

    private VivoAdManager() {
    }

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        boolean noMediaId = TextUtils.isEmpty(config.getMediaId());
        StandInAdView.post(() -> {
            if (noMediaId) {
                callback.failed(new VivoAdError(40001, "media id is empty"));
            } else {
                callback.suceess();
            }
        });
    }
}
