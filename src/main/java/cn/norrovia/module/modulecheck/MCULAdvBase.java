package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

/**
 * Base of an ad module-check panel: a title, a callback text, a param field and a button per
 * ad type. Subclasses give the names and fill the type list and map in initData().
 */
public abstract class MCULAdvBase extends MCULBase {
    // Buttons per row
    private static final int BUTTONS_PER_ROW = 3;

    /**
     * Both set by the subclass in initData, which MCULManager calls before initView.
     */
    private String[] advTypeArray;
    private Map<String, String> advTypeMap;

    private Activity mainActivity;
    private LinearLayout groupLayout;
    private TextView textCallback;
    private EditText editParam;
    /**
     * Every message of this panel, one per line, for the long-press view.
     */
    private final StringBuilder callbackHistory = new StringBuilder();
    private String callbackText = "";

    /** Key put between "eventShow" and the type in the show event name, e.g. "Vivo". */
    public abstract String getShowAdvEventKey();

    /** Event the ad code dispatches its messages for this panel on. */
    public abstract String getCallBackEventName();

    public abstract String getTAG();

    /** Title of the panel. */
    public abstract String getModuleNameDesc();

    /** Simple class name of the ad module this panel checks. */
    public abstract String getMainClassName();

    /** Display names of the ad types, in button order. */
    protected void initAdvTypeArray(String[] typeNameArray) {
        advTypeArray = typeNameArray;
    }

    /** Display name -> ad type key used in the show event name. */
    protected void initAdvTypeMap(Map<String, String> typeNameMap) {
        advTypeMap = typeNameMap;
    }

    @Override
    public View getGroupLayout() {
        return groupLayout;
    }

    @Override
    public void initView() {
        // Set by MCULManager before the panel is built; callbacks later post to it.
        Activity activity = mainActivity = MCULManager.sActivity;
        groupLayout = MCULModuleLayoutCreater.getModuleCommonLayout(activity);

        // Title
        groupLayout.addView(MCULModuleLayoutCreater.getSameText(activity, getModuleNameDesc()));

        // Callback text: click shows the last message, long press the history
        textCallback = MCULModuleLayoutCreater.getModuleCommonText(activity);
        textCallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty means no callback yet, so the hint shows again.
                textCallback.setText(callbackText.isEmpty() ? MCULModuleLayoutCreater.CALLBACK_HINT : callbackText);
            }
        });
        textCallback.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String history = callbackHistory.toString();
                textCallback.setText(history.isEmpty() ? MCULModuleLayoutCreater.CALLBACK_HINT : history);
                return true;
            }
        });
        // So touches on the text do not fall through to the game.
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        groupLayout.addView(textCallback);

        // Param row
        LinearLayout paramRow = MCULModuleLayoutCreater.getSameLayout(activity);
        paramRow.addView(MCULModuleLayoutCreater.getSameText(activity, "广告参数:"));
        editParam = MCULModuleLayoutCreater.getSameEdit(activity, "请输入广告参数", 1.0f, true);
        paramRow.addView(editParam);
        groupLayout.addView(paramRow);

        // One button per type name, in array order
        LinearLayout row = null;
        for (final String name : advTypeArray) {
            // A new row every BUTTONS_PER_ROW buttons: seven names give rows of 3, 3 and 1.
            if (row == null || row.getChildCount() >= BUTTONS_PER_ROW) {
                row = MCULModuleLayoutCreater.getSameLayout(activity);
                groupLayout.addView(row);
            }
            Button button = MCULModuleLayoutCreater.getSameButton(activity, name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdv(name);
                }
            });
            row.addView(button);
        }

        addBackListener();
    }

    // Shows the ad code's messages for this panel
    private void addBackListener() {
        // Priority -1 runs after any listener of priority 0 or more on the same event.
        ULEventDispatcher.getInstance().addEventListener(getCallBackEventName(), -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Null data shows as an empty message.
                final String msg = event.data == null ? "" : String.valueOf(event.data);
                ULLog.i(getTAG(), "callback: " + msg);
                // The event may come on any thread; the views change only on the UI thread.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCallbackText(msg);
                    }
                });
            }
        });
    }

    private void setCallbackText(String msg) {
        callbackText = msg;
        callbackHistory.append(msg).append("\n");
        textCallback.setText(msg);
    }

    /** The buttons get their listeners in initView. */
    @Override
    public void onClick() {
    }

    // Asks the ad module to show the type behind a button
    private void showAdv(String name) {
        // A name missing from the map gives type null, which goes into the event name as "null".
        String type = advTypeMap.get(name);
        String param = editParam.getText().toString().trim();
        // Key "Vivo" and type "Banner" make "eventShowVivoBannerAdv".
        String eventName = "eventShow" + getShowAdvEventKey() + type + "Adv";
        JsonObject data = new JsonObject();
        data.set("param", param);
        data.set("isModuleCheck", true);
        ULLog.i(getTAG(), "showAdv: " + eventName + " " + data);
        // Set before dispatching: a listener may answer at once on this thread
        textCallback.setText("正在请求广告 " + type + " (参数: " + param + ")");
        // False: no listener is registered under that event name.
        if (!ULEventDispatcher.getInstance().dispatchEventWith(eventName, data)) {
            setCallbackText("没有找到广告类型 " + type + " 的监听");
        }
    }

    @Override
    public void removeView() {
        ULLog.i(getTAG(), "removeView:");
        // Drops every listener of the callback event, not only this panel's; initView adds it
        // again on the next open.
        ULEventDispatcher.getInstance().eventsMap.remove(getCallBackEventName());
        groupLayout.removeAllViews();
    }
}
