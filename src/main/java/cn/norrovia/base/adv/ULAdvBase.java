package cn.norrovia.base.adv;

import cn.norrovia.base.ULModuleBase;

/**
 * Base of an ad aggregation module (one per ad SDK, e.g. ULAdvVivo).
 * It initializes the ad SDK and tells its ad objects the result.
 */
public abstract class ULAdvBase extends ULModuleBase {

    /** Registers the module's event listeners (show events, init events). */
    public abstract void addListener();

    /** Tells the module's ad objects whether the ad SDK initialized. */
    public abstract void notifyInitState(boolean state);
}
