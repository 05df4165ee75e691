// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** Answer of the exit dialog. */
public interface VivoExitCallback {

    void onExitConfirm();

    void onExitCancel();
}
