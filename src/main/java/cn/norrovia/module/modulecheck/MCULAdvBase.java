package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    private String[] advTypeArray = new String[0];
    private Map<String, String> advTypeMap = new HashMap<String, String>();

    private Activity mainActivity;
    private LinearLayout groupLayout;
    private TextView textCallback;
    private EditText editParam;
    private final List<LinearLayout> rows = new ArrayList<LinearLayout>();
    private final List<Button> buttons = new ArrayList<Button>();
    private final StringBuilder callbackHistory = new StringBuilder();
    private String callbackText = "";

    public MCULAdvBase() {
    }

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
        advTypeArray = typeNameArray == null ? new String[0] : typeNameArray;
    }

    /** Display name -> ad type key used in the show event name. */
    protected void initAdvTypeMap(Map<String, String> typeNameMap) {
        advTypeMap = typeNameMap == null ? new HashMap<String, String>() : typeNameMap;
    }

    @Override
    public View getGroupLayout() {
        return groupLayout;
    }

    @Override
    public void initView() {
        if (mainActivity == null) {
            mainActivity = MCULManager.sActivity;
        }
        Activity activity = mainActivity;
        groupLayout = MCULModuleLayoutCreater.getModuleCommonLayout(activity);

        // Title
        TextView title = MCULModuleLayoutCreater.getSameText(activity, getModuleNameDesc());
        groupLayout.addView(title);

        // Callback text: click shows the last message, long press the history
        textCallback = MCULModuleLayoutCreater.getModuleCommonText(activity);
        textCallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        groupLayout.addView(textCallback);

        // Param row
        LinearLayout paramRow = MCULModuleLayoutCreater.getSameLayout(activity);
        paramRow.addView(MCULModuleLayoutCreater.getSameText(activity, "广告参数:"));
        editParam = MCULModuleLayoutCreater.getSameEdit(activity, "请输入广告参数", 1.0f, true);
        paramRow.addView(editParam);
        rows.add(paramRow);
        groupLayout.addView(paramRow);

        // One button per type name, in array order
        LinearLayout row = null;
        for (String name : advTypeArray) {
            if (row == null || row.getChildCount() >= BUTTONS_PER_ROW) {
                row = MCULModuleLayoutCreater.getSameLayout(activity);
                rows.add(row);
                groupLayout.addView(row);
            }
            Button button = MCULModuleLayoutCreater.getSameButton(activity, name);
            button.setTag(name);
            buttons.add(button);
            row.addView(button);
        }

        addBackListener();
        onClick();
    }

    // Shows the ad code's messages for this panel
    private void addBackListener() {
        ULEventDispatcher.getInstance().addEventListener(getCallBackEventName(), -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(final ULEvent event) {
                final String msg = event.data == null ? "" : String.valueOf(event.data);
                ULLog.i(getTAG(), "callback: " + msg);
                if (mainActivity == null) {
                    return;
                }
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
        if (textCallback != null) {
            textCallback.setText(msg);
        }
    }

    @Override
    public void onClick() {
        for (final Button button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdv((String) button.getTag());
                }
            });
        }
    }

    // Asks the ad module to show the type behind a button
    private void showAdv(String name) {
        String type = advTypeMap.get(name);
        if (type == null) {
            setCallbackText("广告类型 " + name + " 没有对应的类型名");
            return;
        }
        String param = editParam == null ? "" : editParam.getText().toString().trim();
        String eventName = "eventShow" + getShowAdvEventKey() + type + "Adv";
        JsonObject data = new JsonObject();
        data.set("param", param);
        data.set("isModuleCheck", true);
        ULLog.i(getTAG(), "showAdv: " + eventName + " " + data);
        // Set before dispatching: a listener may answer at once on this thread
        textCallback.setText("正在请求广告 " + type + " (参数: " + param + ")");
        boolean handled = ULEventDispatcher.getInstance().dispatchEventWith(eventName, data);
        if (!handled) {
            setCallbackText("没有找到广告类型 " + type + " 的监听");
        }
    }

    @Override
    public void removeView() {
        ULLog.i(getTAG(), "removeView:");
        ULEventDispatcher.getInstance().eventsMap.remove(getCallBackEventName());
        for (LinearLayout row : rows) {
            row.removeAllViews();
        }
        rows.clear();
        buttons.clear();
        if (groupLayout != null) {
            groupLayout.removeAllViews();
        }
    }
}
