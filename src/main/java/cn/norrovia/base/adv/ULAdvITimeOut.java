package cn.norrovia.base.adv;

/** Callback of a ULAdvTimeOut task. */
public interface ULAdvITimeOut {

    /** The load did not answer in time. */
    void onAdTimeOut();
}
