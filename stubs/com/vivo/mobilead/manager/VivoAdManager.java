// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

/** Init of the ad SDK stand-in: fails without a media id, else succeeds. */
public class VivoAdManager {
    private static VivoAdManager instance;

    private VAdConfig config;

    private VivoAdManager() {
    }

    public static synchronized VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    public void init(Application application, final VAdConfig config, final VInitCallback callback) {
        this.config = config;
        final String mediaId = config == null ? null : config.getMediaId();
        if (callback == null) {
            return;
        }
        StandInAdView.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mediaId)) {
                    callback.failed(new VivoAdError(StandInAdView.ERROR_NO_MEDIA_ID, "media id is empty"));
                } else {
                    callback.suceess();
                }
            }
        });
    }
}
