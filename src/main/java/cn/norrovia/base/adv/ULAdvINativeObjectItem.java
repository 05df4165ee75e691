package cn.norrovia.base.adv;

/** Marker of a native ad item made by a ULAdvINativeItemProvider. */
public interface ULAdvINativeObjectItem {
}
