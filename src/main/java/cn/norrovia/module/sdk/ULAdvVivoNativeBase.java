/*
 * Implements the vivo native ad objects: initAdv binds, once per param, a provider that creates
 * ULAdvVivoNativeItem, and showAdv asks the native manager for an item with that param. On a
 * successful load it builds a banner of logo, title and description at the bottom of the item's
 * container view and reports show, success and first click to ULAdvManager. The opened flag, the
 * stored container and the clicked flag are the shared state: closeAdv clears the flag and removes
 * the container, so an ad that finishes loading after a close is dropped rather than shown.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.ad.nativead.NativeResponse;

/**
 * Base of the vivo native ad objects (native banner, native splash): binds the native item
 * provider, reads the response texts, and holds the native banner's show and close (a banner
 * built in code at the bottom of the game activity).
 */
public class ULAdvVivoNativeBase extends ULAdvObjectBase {
    /**
     * Also used as the record name in the ad records.
     */
    private static final String TAG = ULAdvVivoNativeBase.class.getSimpleName();
    private static final int BANNER_COLOR = 0xFF263238;

    /**
     * Set in initAdv, which receiveInitState runs only on a true state, so showAdv checks
     * initState before using it.
     */
    private ULAdvNativeManager nativeManager;
    /** The container of the banner on screen. */
    private View bannerContainer;
    /** Only the first click of each show is reported. */
    private boolean clicked = false;

    public ULAdvVivoNativeBase(String arg, String advType, String advKey) {
        super(arg, advType, advKey);
        // Statistics for every vivo native object go under the native advertiser.
        setStatisticsAdvertiser(ULAdvVivo.NATIVE_ADVERTISER);
    }

    // ---- response texts ----

    protected String getTitle(NativeResponse response) {
        return response.getTitle();
    }

    protected String getDesc(NativeResponse response) {
        return response.getDesc();
    }

    /** The logo url. */
    protected String getUrl(NativeResponse response) {
        return response.getIconUrl();
    }

    protected String getTargetTitle(NativeResponse response) {
        return response.getTargetTitle();
    }

    // ---- ULAdvObjectBase ----

    @Override
    protected void loadAdv() {
        // native ads load when shown
    }

    @Override
    protected void initAdv() {
        preLoadState = 1;
        nativeManager = ULAdvVivo.getNativeManager();
        // one provider per param, shared by every native object with that param
        if (nativeManager.getProviderByParam(getArg()) == null) {
            // The first object bound for a param supplies the provider; later objects with the
            // same param reuse it.
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    // Each request creates a new item for the given activity and param.
                    return new ULAdvVivoNativeItem(activity, param, callBack);
                }
            });
        }
    }

    @Override
    public String getMainClassName() {
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    protected void receiveSetVersion() {
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public void receiveInitState(boolean state) {
        // Each true state runs initAdv again; nativeManager is reassigned and the provider check
        // prevents a second binding.
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    /** Native banner: loads one native ad and shows it as a banner at the bottom of the game. */
    @Override
    public void showAdv(final JsonObject showData) {
        // Without init the failure is logged, sent to the module-check panel event and passed to
        // advSkip, and no load is requested.
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            dispatchFailMsgToMc("eventShowVivoAdvCallBack", "sdk未初始化，或初始化失败");
            advSkip(showData, "sdk未初始化，或初始化失败");
            return;
        }
        final Activity activity = NorroViaManager.getGameActivity();
        // a new show replaces a banner still on screen
        removeBanner();
        setShowData(showData);
        setOpened(true);
        // Reset so the first click of this show is reported.
        clicked = false;
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(activity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject showData, String returnCode, ULAdvNativeResponseDataItem dataItem) {
                ULLog.i(TAG, "onLoadSuccess:" + returnCode);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getArg()));
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // isOpened is false when closeAdv ran during the load; the loaded container is
                // detached instead of shown.
                if (!isOpened()) {
                    // closed while loading: drop the ad
                    detach(dataItem.getContainerView());
                    return;
                }
                showBanner(activity, dataItem);
            }

            @Override
            public void onLoadFailed(JsonObject showData, String code, String errMsg) {
                ULLog.e(TAG, "onLoadFailed:" + code + ":" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), errMsg));
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errMsg);
                // Cleared so the object no longer counts as open after a failed load.
                setOpened(false);
                dispatchFailMsgToMc("eventShowVivoAdvCallBack", errMsg);
                advSkip(showData, errMsg);
            }
        });
    }

    /** Builds the banner (logo, title, description) at the bottom of the item's container. */
    private void showBanner(Activity activity, final ULAdvNativeResponseDataItem dataItem) {
        NativeResponse response = (NativeResponse) dataItem.getResponse();
        // Sizes are in dp converted to pixels; with density 2.0 the padding is 16 px and the logo
        // 96 by 96 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        int logoSize = (int) (48 * density);

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(BANNER_COLOR);
        banner.setPadding(pad, pad, pad, pad);

        ImageView logo = new ImageView(activity);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        // Glide loads the logo url asynchronously into the view, so the banner shows before the
        // image arrives.
        Glide.with(activity).load(getUrl(response)).into(logo);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView title = new TextView(activity);
        title.setText(getTitle(response));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setSingleLine(true);
        texts.addView(title);
        TextView desc = new TextView(activity);
        desc.setText(getDesc(response));
        desc.setTextColor(0xFFCFD8DC);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        desc.setSingleLine(true);
        texts.addView(desc);
        // Zero width with weight 1 gives the texts all width left after the logo and padding.
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // Built once and shared by the click report and the success report.
        final JsonObject data = new JsonObject();
        data.set("title", getTitle(response));
        data.set("desc", getDesc(response));
        data.set("url", getUrl(response));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is told of every click, while ULAdvManager hears only the first of each
                // show.
                dataItem.onClick();
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", data, getShowData());
                }
            }
        });

        // The item's container is stored, not the banner, so removeBanner detaches the whole
        // container.
        bannerContainer = dataItem.getContainerView();
        // Full width, bottom-aligned inside the container.
        dataItem.getContainerView().addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Show is reported before success, both with the request data saved by setShowData.
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", data, getShowData());
    }

    @Override
    public void closeAdv(JsonValue data) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // The banner is removed and the flag cleared before the close is reported, so a load still
        // in flight drops its ad.
        removeBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        // The close request is answered with code 1 even when no banner was on screen.
        ULAdvManager.responseCloseAdvResult(data, 1, "关闭广告");
    }

    /** Removes the banner's container from the screen. */
    private void removeBanner() {
        // detach ignores null and an already detached view, so calling this with no banner is
        // harmless.
        detach(bannerContainer);
        bannerContainer = null;
    }

    private static void detach(View view) {
        // Only a ViewGroup parent can remove the view; otherwise nothing is done.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public String onJsonAPI(String json) {
        // This object answers no JSON API or RPC call and adds no channel info.
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
        // Takes any banner container off the screen when the module is disposed.
        removeBanner();
    }
}
