/*
 * Sets up the vivo channel when the host application's create hook runs: it first registers a
 * permission-activity listener and a privacy-policy listener, then initialises the vivo game
 * center, then initialises the vivo SDK with an app id and key read from the config JSON. The
 * other lifecycle hooks do nothing.
 */
package cn.norrovia.module.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import cn.norrovia.base.ULAgreement;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.myinterface.ULIApplication;
import cn.norrovia.base.myinterface.ULIPrivacyPolicyListener;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULVivoGameCenter;
import cn.norrovia.module.sdk.ULVivoSdk;
import cn.norrovia.utils.ULTool;

import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * vivo渠道初始化
 */
public class ApplicationULVivo implements ULIApplication {

    @Override
    public void onFakeCreate() {
        addListener();//添加监听
        //游戏中心数据初始化
        ULVivoGameCenter.init();
        //支付初始化
        //游戏的vivoAppId
        String appId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_pay_vivo_appid", "");
        //游戏的appKey
        String cpKey = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_pay_vivo_appkey", "");
        //内购的配置
        ULVivoSdk.getInstance().init(ULApplication.getMApplication(), appId, cpKey, false);
    }

    @Override
    public void onFakeTerminate() {
    }

    @Override
    public void onFakeConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onFakeLowMemory() {
    }

    @Override
    public void onFakeTrimMemory(int level) {
    }

    private void addListener() {
        //权限适配 监听权限适配
        ULEventDispatcher.getInstance().addEventListener("eventOnPermissionActivityLaunch", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                Object activity = event.data;
                // The event data is untyped, so anything that is not an Activity, null included,
                // is ignored.
                if (activity instanceof Activity) ULVivoGameCenter.onPermissionActivityLaunch((Activity) activity);
            }
        });

        //隐私政策
        ULAgreement.getInstance().addListener(new ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                // Uses whichever activity is current at the moment the user agrees, not one
                // captured when the listener was added.
                VivoUnionSDK.onPrivacyAgreed(ULApplication.getCurrentActivity());
            }

            // Refusal makes no vivo call.
            @Override
            public void refuse() {

            }
        });
    }

    @Override
    public void onFakeAttachBaseContext(Context base) {
    }
}
