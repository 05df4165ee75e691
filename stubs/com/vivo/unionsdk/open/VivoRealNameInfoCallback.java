// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** Real-name (identity) check answer. */
public interface VivoRealNameInfoCallback {

    void onGetRealNameInfoSucc(boolean isRealName, int age);

    void onGetRealNameInfoFailed();
}
