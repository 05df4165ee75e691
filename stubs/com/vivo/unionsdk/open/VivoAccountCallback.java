// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** Sign-in events. */
public interface VivoAccountCallback {

    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
