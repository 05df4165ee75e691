/*
 * A singleton that holds the player's privacy-policy answer. agree stores true under "isAgree" in
 * the private preferences "ul_agreement" and then notifies the listeners. refuse only notifies and
 * stores nothing, so isAgree keeps its false default. Listeners stay in memory in the order added,
 * and one added twice is called twice.
 */
package cn.norrovia.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.myinterface.ULIPrivacyPolicyListener;

/**
 * The player's privacy-policy answer, kept in SharedPreferences, and its listeners.
 */
public class ULAgreement {

    private static final String SP_NAME = "ul_agreement";
    private static final String KEY_AGREE = "isAgree";
    private static ULAgreement instance;

    private final List<ULIPrivacyPolicyListener> listeners = new ArrayList<ULIPrivacyPolicyListener>();

    private ULAgreement() {
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized ULAgreement getInstance() {
        if (instance == null) {
            instance = new ULAgreement();
        }
        return instance;
    }

    public boolean isAgree(Context context) {
        return getPrefs(context).getBoolean(KEY_AGREE, false);
    }

    public void addListener(ULIPrivacyPolicyListener listener) {
        listeners.add(listener);
    }

    /**
     * The player agreed: store it and tell every listener.
     */
    public void agree(Context context) {
        // apply() writes to disk later, but the in-memory value changes at once, so isAgree
        // returns true straight after.
        getPrefs(context).edit().putBoolean(KEY_AGREE, true).apply();
        for (ULIPrivacyPolicyListener listener : listeners) {
            listener.agree();
        }
    }

    /**
     * The player refused: tell every listener.
     */
    public void refuse() {
        for (ULIPrivacyPolicyListener listener : listeners) {
            listener.refuse();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
