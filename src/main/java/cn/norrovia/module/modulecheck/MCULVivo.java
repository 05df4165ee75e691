/*
 * Builds a test panel for vivo payments: a callback text view above a row holding a label, a
 * charge-point input and a pay button. Pressing the button checks the typed id against the
 * config's pay info and, if it is found, dispatches eventOpenVivoPay. Replies arrive as
 * eventOpenVivoPayCallBack, which sets the latest callback text and appends it to a history.
 * initView must run first, since it creates the views and wires the button by calling onClick
 * itself. removeView drops the listener and empties both layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

public class MCULVivo extends MCULBase {
    private static final String TAG = "MCULVivo";

    private LinearLayout vivoPayLayout;
    private LinearLayout linearLayout;  //分割线线性布局
    private Button btnAction;
    private TextView textCallback, textModuleName;
    private final String textPay = "VIVO支付:";
    /**
     * Each callback is appended with a trailing newline, and nothing in this class clears it.
     */
    private StringBuilder callbackHistory = new StringBuilder();
    private String callbackText = "";

    /**
     * Mirrors the input box's text through the TextWatcher below; it is null until the user first
     * types.
     */
    private String editPayInfo;

    private Activity mainActivity;

    public MCULVivo() {
    }

    @Override
    public void initData() {

    }

    @Override
    public View getGroupLayout() {
        return vivoPayLayout;
    }

    @Override
    public void initView() {

        // Only filled the first time; later calls keep the activity already stored.
        if (mainActivity == null) {
            mainActivity = MCULManager.sActivity;
        }
        addBackListener();//添加回调监听
        vivoPayLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mainActivity);

        textCallback = MCULModuleLayoutCreater.getModuleCommonText(mainActivity);
        //设置单击事件 单击显示当前信息，
        textCallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the latest callback, or the hint text when none has arrived yet.
                if (callbackText != null && !callbackText.isEmpty()) {
                    textCallback.setText(callbackText);
                } else {
                    textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
            }
        });
        //设置长按事件 长按显示历史信息，
        textCallback.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String history = callbackHistory.toString();
                if (!history.isEmpty()) {
                    textCallback.setText(history);
                } else {
                    textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                }
                // Returning true marks the long press as consumed, so Android does not also fire
                // the tap listener.
                return true;
            }
        });
        MCULModuleLayoutCreater.setInterceptListener(textCallback);//屏蔽触摸事件

        //分割线线性布局
        linearLayout = MCULModuleLayoutCreater.getSameLayout(mainActivity);
        //模块名称
        textModuleName = MCULModuleLayoutCreater.getSameText(mainActivity, textPay);
        EditText editText = MCULModuleLayoutCreater.getSameEdit(mainActivity, "请输入计费点", 1.0f, true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Cleared before each change and then set to the full text on change, so emptying
                // the box leaves an empty string, which the pay button rejects.
                editPayInfo = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editPayInfo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnAction = MCULModuleLayoutCreater.getSameButton(mainActivity, "点击支付");

        linearLayout.addView(textModuleName);
        linearLayout.addView(editText);
        linearLayout.addView(btnAction);
        vivoPayLayout.addView(textCallback);
        vivoPayLayout.addView(linearLayout);
        onClick();
    }

    /**
     * 添加回调监听
     */
    private void addBackListener() {
        ULEventDispatcher.getInstance().addEventListener("eventOpenVivoPayCallBack", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(final ULEvent event) {
                // Keeps any other listener for this event from also receiving it.
                event.stopImmediatePropagation();
                // The view is updated on the activity's UI thread, as Android requires for view
                // changes; event data is cast to String.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackText = (String) event.data;
                        textCallback.setText(callbackText);
                        callbackHistory.append(callbackText);
                        callbackHistory.append("\n");
                    }
                });
            }
        });
    }

    /**
     * 移除布局
     */
    @Override
    public void removeView() {
        ULLog.i(TAG, "removeView:");
        removeEventListener();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.removeAllViewsInLayout();
        }
        if (vivoPayLayout != null) {
            vivoPayLayout.removeAllViews();
            vivoPayLayout.removeAllViewsInLayout();
        }
    }

    /**
     * 移除当前事件监听
     */
    private void removeEventListener() {
        // Removes the dispatcher's entry for the whole event name, not just the callback this
        // class added.
        ULEventDispatcher.getInstance().eventsMap.remove("eventOpenVivoPayCallBack");
    }

    @Override
    public void updateUi() {

    }

    @Override
    public void onClick() {
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint replaces any earlier result before each attempt, so a stale reply is
                // not shown for a new request.
                textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                //获取计费点
                if (editPayInfo == null || editPayInfo.equals("")) {
                    Toast.makeText(mainActivity, "请先输入计费点id", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is null when the config has no pay info, and checkId receives it as it is.
                JsonObject configData = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "o_sdk_common_base_pay_info", null);
                if (checkId(editPayInfo, configData)) {
                    // Only an id that passes checkId is sent on; the payload comes from
                    // getTestPayData, and the reply returns through the listener added in
                    // addBackListener.
                    ULEventDispatcher.getInstance().dispatchEventWith("eventOpenVivoPay", getTestPayData(editPayInfo));
                } else {
                    Toast.makeText(mainActivity, "该计费点不存在", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
