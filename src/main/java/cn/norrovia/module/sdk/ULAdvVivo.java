/*
 * Starts the ad mediation SDK only after every prerequisite sub-module reports ready, then passes
 * the result to each ad object registered under this class. onInitModule registers listeners and
 * creates the shared native manager. If neither ULAdvVToutiao nor ULAdvVGdt is configured, it
 * initializes at once. Otherwise it records each one's readiness in the static subModuleInitStatus
 * map, and later "eventInitULAdvVivo" events mark entries true and retry. Show events for each ad
 * type are routed by key to the matching ad object, which shows itself.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eclipsesource.json.JsonObject;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.status.SDKStatus;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * VIVO 聚合
 */
public class ULAdvVivo extends ULAdvBase{
    private static final String TAG = ULAdvVivo.class.getSimpleName();
    public static final String NORMAL_ADVERTISER="ULVivoAdv";
    public static final String NATIVE_ADVERTISER="ULVivoNativeAdv";

    private static ULAdvNativeManager nativeManager;

    /**
     * Keyed by sub-module name. Any false entry keeps initSdk waiting, and an empty map never
     * blocks it. Static, so the state is shared by every instance.
     */
    private static Map<String ,Boolean> subModuleInitStatus =new HashMap<String, Boolean>();//某些模块需要前置sdk初始化,其状态存在一起
    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule!");
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onInitModule"));
        // Registered before the readiness dispatches below, so the eventInitULAdvVivo listener
        // already exists when sub-modules are queried.
        addListener();
        bindNativeManager();
        Set<String> mains=ULAdvManager.mainName_2_advObjectList.keySet();
        // With neither prerequisite configured the status map stays empty and there is nothing to
        // wait for.
        if(!mains.contains("ULAdvVToutiao")&&
                !mains.contains("ULAdvVGdt")){
            initSdk();
            return;
        }
        //头条
        if(mains.contains("ULAdvVToutiao")){
            //dispatchEventWith方法需要在头条和广点通模块有添加侦听后才能有效触发
            boolean initiated=ULEventDispatcher.getInstance().dispatchEventWith("eventULAdvVToutiaoInitiated",null);
            // The dispatch result is the readiness. False leaves initSdk pending until
            // eventInitULAdvVivo arrives for this name.
            subModuleInitStatus.put("ULAdvVToutiao",initiated);
        }
        //广点通
        if(mains.contains("ULAdvVGdt")){
            boolean initiated=ULEventDispatcher.getInstance().dispatchEventWith("eventULAdvVGdtInitiated",null);
            subModuleInitStatus.put("ULAdvVGdt",initiated);
        }

        // Runs only if every recorded entry is already true. Otherwise the eventInitULAdvVivo
        // listener retries after each report.
        if(checkAllSubModuleInit()){
            initSdk();
        }
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject data) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public void addListener(){
        // One show listener per type, on event "eventShowVivo" + type + "Adv". For example, type
        // Banner with param "a" looks up key "ULAdvVivoBanner_a", the key ULAdvVivoBanner builds
        // for advKeyIns "a".
        String[] types = new String[]{"Inter","InterVideo","Video","Banner","Icon","Express","NativeInter","NativeBanner","NativeEmbed"};
        for (int i = 0; i < types.length; i++) {
            // Final copy so the anonymous callback can capture this iteration's type.
            final String type =types[i];
            ULEventDispatcher.getInstance().addEventListener("eventShowVivo" + type + "Adv", -1,
                    new ULEvent.EventCallBack() {
                        @Override
                        public void callEvent(ULEvent event) {
                            event.stopImmediatePropagation();
                            JsonObject data = (JsonObject) event.data;
                            // A missing "param" gives "", so the looked-up key ends with "_".
                            String param = ULTool.GetJsonVal(data, "param", "");
                            //获取对应的advObject
                            ULAdvObjectBase advObject =ULAdvManager
                                    .getAdvObjectByAdvKey(ULAdvVivo.class.getSimpleName()+type+"_"+param);
                            // No ad object under that key: a toast is shown and nothing is
                            // displayed.
                            if(advObject==null){
                                ULTool.showToast(NorroViaManager.getGameActivity(),
                                        "该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用");
                                return;
                            }
                            advObject.showAdv(data);
                        }
                    });
        }
        //初始化sdk前置模块结果侦听
        ULEventDispatcher.getInstance().addEventListener("eventInitULAdvVivo", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The event data is a sub-module name. A name not yet in the map is added as true.
                String moduleName=(String)event.data;
                ULLog.e(TAG, "eventInitULAdvVivo:moduleName="+moduleName);
                subModuleInitStatus.put(moduleName,true);
                if(checkAllSubModuleInit()){
                    initSdk();
                }
            }
        });
    }

    @Override
    public void notifyInitState(boolean state){
        // Only objects registered under this class's simple name are notified, and an unregistered
        // name means no-op.
        ArrayList<ULAdvObjectBase> objs=ULAdvManager.mainName_2_advObjectList.get(ULAdvVivo.class.getSimpleName());
        if(objs==null){
            return;
        }
        for (ULAdvObjectBase obj : objs) {
            obj.receiveMainClassInitState(state);
        }
    }

    private void initSdk(){
        ULLog.i(TAG, "initSdk");
        // Media id comes from the merged config, defaulting to "". Location use is allowed only
        // when the config int is exactly 1, and the default 0 denies it.
        final String appId = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(),"s_sdk_adv_vivo_appid", "");
        final int isUseLocation=ULTool.getMergeJsonConfigInt("i_sdk_adv_vivo_use_location",0);
        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(appId)	// 设置您的媒体ID，vivo开发者平台注册得来
                .setDebug(false)		// 是否打开调试
                .setCustomController(new VCustomController(){
                    @Override
                    public boolean isCanUseLocation() {
                        return isUseLocation==1;
                    }
                })
                .build();
        // 调用vivo 聚合的初始化方法进行初始化
        VivoAdManager.getInstance().init(ULApplication.getMApplication(), adConfig, new VInitCallback() {
            /**
             * 初始化成功
             */
            @Override
            public void suceess() {
                ULLog.i(TAG, "initSdk:success");
                // Both outcomes go through notifyInitState, so each ad object's initState is set.
                // A banner runs initAdv only on true.
                notifyInitState(true);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initSdk:success"));
            }

            /**
             * 初始化失败时
             * {@link VivoAdError}
             */
            @Override
            public void failed(VivoAdError adError) {
                ULLog.e(TAG, "initSdk:failed:"+getAdError(adError));
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initSdk:failed:"+getAdError(adError)));
                notifyInitState(false);
            }
        });
        // After the init call, SDK logging is enabled and the versions of three bundled network
        // SDKs are written to the ad record.
        VOpenLog.setEnableLog(true);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"穿山甲SDK_VERSION:"+TTAdSdk.getAdManager().getSDKVersion()));
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"广点通SDK_VERSION:"+SDKStatus.getIntegrationSDKVersion()));
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"快手SDK_VERSION:"+KsAdSDK.getSDKVersion()));
    }

    /**
     * @return 所有模块都初始化成功返回true
     */
    private boolean checkAllSubModuleInit(){
        // Returns false at the first false entry. An empty map returns true.
        for (String moduleName : subModuleInitStatus.keySet()) {
            if(!subModuleInitStatus.get(moduleName)){
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化nativeManager
     */
    private void bindNativeManager(){
        // A new manager replaces the static one on each onInitModule. getNativeManager returns
        // null before the first call.
        nativeManager=new ULAdvNativeManager();
    }

    public static ULAdvNativeManager getNativeManager(){
        return nativeManager;
    }

    /**
     * Null-tolerant error text for logs and records.
     */
    public static String getAdError(VivoAdError e){
        if(e!=null){
            return e.toString();
        }else{
            return "unknown error";
        }
    }
}
