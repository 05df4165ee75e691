package cn.norrovia.base.myinterface;

/**
 * Told the player's answer to the privacy dialog (see ULAgreement).
 */
public interface ULIPrivacyPolicyListener {

    /**
     * The player accepted the privacy terms.
     */
    void agree();

    /**
     * The player refused them.
     */
    void refuse();
}
