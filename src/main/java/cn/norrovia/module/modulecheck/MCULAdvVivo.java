/*
 * Describes the vivo ad module to the module-check screen. It supplies fixed names for its show
 * key, its callback event and its main class, plus the list of ad types it can show.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvVivo;

import java.util.HashMap;

public class MCULAdvVivo extends MCULAdvBase {
    @Override
    public void updateUi() {
    }

    @Override
    public String getShowAdvEventKey() {
        return "Vivo";
    }

    @Override
    public String getCallBackEventName() {
        return "eventShowVivoAdvCallBack";
    }

    @Override
    public String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    public String getModuleNameDesc() {
        return "vivo广告";
    }

    @Override
    public String getMainClassName() {
        // Taken from the class object, so it follows a rename of ULAdvVivo.
        return ULAdvVivo.class.getSimpleName();
    }

    @Override
    public void initData() {
        // Ten display labels, each with a matching entry in the map below that gives the key for
        // that ad type; for example 插屏视频 maps to InterVideo.
        String aTypeNameArray[] =
                {"默认", "插屏", "插屏视频", "视频", "横幅", "Icon", "原生模板", "原生插屏", "原生横幅", "原生嵌入",};
        HashMap<String, String> aNameMap = new HashMap<String, String>();
        aNameMap.put("默认", "default");

        aNameMap.put("插屏", "Inter");
        aNameMap.put("插屏视频", "InterVideo");

        aNameMap.put("视频", "Video");
        aNameMap.put("横幅", "Banner");
        aNameMap.put("Icon", "Icon");

        //创建原生广告
        aNameMap.put("原生模板", "Express");
        aNameMap.put("原生插屏", "NativeInter");
        aNameMap.put("原生横幅", "NativeBanner");
        aNameMap.put("原生嵌入", "NativeEmbed");
        initAdvTypeArray(aTypeNameArray);
        initAdvTypeMap(aNameMap);
    }
}
