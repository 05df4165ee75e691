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

    public static synchronized ULAgreement getInstance() {
        if (instance == null) {
            instance = new ULAgreement();
        }
        return instance;
    }

    public boolean isAgree(Context context) {
        if (context == null) {
            return false;
        }
        return getPrefs(context).getBoolean(KEY_AGREE, false);
    }

    public synchronized void addListener(ULIPrivacyPolicyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The player agreed: store it and tell every listener.
     */
    public void agree(Context context) {
        if (context != null) {
            getPrefs(context).edit().putBoolean(KEY_AGREE, true).apply();
        }
        for (ULIPrivacyPolicyListener listener : copyListeners()) {
            listener.agree();
        }
    }

    /**
     * The player refused: tell every listener.
     */
    public void refuse() {
        for (ULIPrivacyPolicyListener listener : copyListeners()) {
            listener.refuse();
        }
    }

    private synchronized List<ULIPrivacyPolicyListener> copyListeners() {
        return new ArrayList<ULIPrivacyPolicyListener>(listeners);
    }

    private static SharedPreferences getPrefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
