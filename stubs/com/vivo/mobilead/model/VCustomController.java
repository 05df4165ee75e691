// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.model;

/** What the app lets the ad SDK use; subclasses override what they want to limit. */
public abstract class VCustomController {

    /** Whether the ad SDK may read the location. */
    public boolean isCanUseLocation() {
        return true;
    }
}
