// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** Init options of the union SDK stand-in. */
public class VivoConfigInfo {
    private boolean passPrivacy;

    /** Whether the player already agreed to the privacy policy. */
    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }

    public boolean isPassPrivacy() {
        return passPrivacy;
    }
}
