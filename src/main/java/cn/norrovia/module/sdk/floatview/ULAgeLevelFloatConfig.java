/*
 * Holds the display settings for the age-level float menu: a debug flag, three show flags and two
 * click listeners. Its setters are private, so values can only be set through Builder. Each
 * Builder creates one config in its constructor and copies its own fields into it when build() is
 * called. The menu reads the debug flag to switch its logging on or off.
 */
package cn.norrovia.module.sdk.floatview;

import android.view.View;

public class ULAgeLevelFloatConfig {

    private boolean debug;
    private boolean showKF;
    private boolean showPolicyAndPer;
    private boolean showMoreGame;

    private View.OnClickListener policyListener;
    private View.OnClickListener moreGameListener;

    /**
     * Private, so every instance comes from a Builder.
     */
    private ULAgeLevelFloatConfig() {
    }

    public boolean isDebug() {
        return debug;
    }

    private void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isShowKF() {
        return showKF;
    }

    private void setShowKF(boolean showKF) {
        this.showKF = showKF;
    }

    public boolean isShowPolicyAndPer() {
        return showPolicyAndPer;
    }

    private void setShowPolicyAndPer(boolean showPolicyAndPer) {
        this.showPolicyAndPer = showPolicyAndPer;
    }

    public boolean isShowMoreGame() {
        return showMoreGame;
    }

    private void setShowMoreGame(boolean showMoreGame) {
        this.showMoreGame = showMoreGame;
    }

    public View.OnClickListener getPolicyListener() {
        return policyListener;
    }

    private void setPolicyListener(View.OnClickListener policyListener) {
        this.policyListener = policyListener;
    }

    public View.OnClickListener getMoreGameListener() {
        return moreGameListener;
    }

    private void setMoreGameListener(View.OnClickListener moreGameListener) {
        this.moreGameListener = moreGameListener;
    }

    /**
     * Defaults unless changed: debug off, KF and policy/permission buttons shown, more-game
     * hidden, both listeners null.
     */
    public static class Builder {
        private boolean debug = false;
        private boolean showKF = true;
        private boolean showPolicyAndPer = true;
        private boolean showMoreGame = false;

        private View.OnClickListener policyListener = null;
        private View.OnClickListener moreGameListener = null;

        /**
         * One config per builder. build() fills and returns this same object every time, so a
         * second build() after more setter calls also changes the config the first call returned.
         */
        private final ULAgeLevelFloatConfig config;

        public Builder() {
            config = new ULAgeLevelFloatConfig();
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setShowKF(boolean showKF) {
            this.showKF = showKF;
            return this;
        }

        public Builder setShowPolicyAndPer(boolean showPolicyAndPer) {
            this.showPolicyAndPer = showPolicyAndPer;
            return this;
        }

        public Builder setShowMoreGame(boolean showMoreGame) {
            this.showMoreGame = showMoreGame;
            return this;
        }

        public Builder setPolicyListener(View.OnClickListener policyListener) {
            this.policyListener = policyListener;
            return this;
        }

        public Builder setMoreGameListener(View.OnClickListener moreGameListener) {
            this.moreGameListener = moreGameListener;
            return this;
        }

        /**
         * Copies all six builder fields, so any setter not called leaves its default in the
         * config. For example, new Builder().setShowKF(false).build() yields debug false, showKF
         * false, showPolicyAndPer true, showMoreGame false.
         */
        public ULAgeLevelFloatConfig build() {
            config.setDebug(debug);
            config.setShowKF(showKF);
            config.setShowPolicyAndPer(showPolicyAndPer);
            config.setShowMoreGame(showMoreGame);
            config.setPolicyListener(policyListener);
            config.setMoreGameListener(moreGameListener);

            return config;
        }
    }
}
