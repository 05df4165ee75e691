/*
 * Banner ad whose behaviour comes wholly from ULAdvVivoNativeBase, given arg, the banner type and
 * an underscore-joined key.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * banner 广告，由原生广告基类实现
 */

public class ULAdvVivoNativeBanner extends ULAdvVivoNativeBase {

    public ULAdvVivoNativeBanner(final String arg) {
        super(arg,
                ULAdvManager.typeExp.banner.name(),
                String.format("%s%s%s", ULAdvVivoNativeBanner.class.getSimpleName(), "_", arg)
        );

    }
}
