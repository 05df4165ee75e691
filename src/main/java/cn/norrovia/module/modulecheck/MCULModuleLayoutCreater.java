package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the common views of the module-check panels in code.
 */
public class MCULModuleLayoutCreater {
    /**
     * MCULAdvBase shows this again whenever it has no message to show.
     */
    public static final String CALLBACK_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";

    private MCULModuleLayoutCreater() {
    }

    private static int dp(Activity activity, float value) {
        // Dp to pixels on this screen: 8 dp at density 2.0 is 16 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Vertical group that holds one module's panel.
     */
    public static LinearLayout getModuleCommonLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // LinearLayout params, so the top margin applies inside the vertical panel content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(activity, 8);
        layout.setLayoutParams(params);
        int pad = dp(activity, 6);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    /**
     * Callback text area of a panel, showing the hint until a callback arrives.
     */
    public static TextView getModuleCommonText(Activity activity) {
        TextView text = new TextView(activity);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText(CALLBACK_HINT);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.rgb(230, 230, 230));
        // Keeps at least three lines of height even for a short message.
        text.setMinLines(3);
        int pad = dp(activity, 4);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    /**
     * Makes the view consume its touches (so they do not reach the game under the panel)
     * while its own click and long-click listeners still run.
     */
    public static void setInterceptListener(View view) {
        view.setClickable(true);
        view.setLongClickable(true);
    }

    /**
     * Horizontal row.
     */
    public static LinearLayout getSameLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Full-width row; children lay out left to right, centered vertically.
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Label of a row.
     */
    public static TextView getSameText(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(text);
        view.setTextColor(Color.BLACK);
        return view;
    }

    /**
     * Input field taking the given weight of its row.
     */
    public static EditText getSameEdit(Activity activity, String hint, float weight, boolean singleLine) {
        EditText edit = new EditText(activity);
        // Width 0 with a weight: the field takes its share of the row's leftover width.
        edit.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        edit.setHint(hint);
        edit.setSingleLine(singleLine);
        edit.setTextColor(Color.BLACK);
        return edit;
    }

    /**
     * Button of a row.
     */
    public static Button getSameButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(text);
        // Buttons show in capitals by default on many themes; this keeps the text as given.
        button.setAllCaps(false);
        return button;
    }
}
