package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;

import com.eclipsesource.json.JsonValue;

/**
 * Shows the module-check panels (MC + module name) of the configured modules over the game.
 */
public class MCULManager {
    private static final String TAG = "MCULManager";
    /**
     * Prefixed to each module_list name: "Vivo" loads cn.norrovia.module.modulecheck.MCVivo.
     */
    private static final String PANEL_PACKAGE = "cn.norrovia.module.modulecheck.MC";

    /**
     * Activity the panels build their views on; set before the UI-thread post.
     */
    public static Activity sActivity;

    // The panel now shown, and its module panels
    private static ScrollView sRootView;
    private static final List<MCULBase> sPanels = new ArrayList<MCULBase>();

    private MCULManager() {
    }

    /**
     * Opens the panel over the game activity (/c/openModuleCheck).
     */
    public static void openModuleCheck(Activity gameActivity) {
        if (gameActivity == null) {
            ULLog.i(TAG, "openModuleCheck: no game activity");
            return;
        }
        sActivity = gameActivity;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanel();
            }
        });
    }

    private static void showPanel() {
        // A second open replaces the panel shown before
        closePanel();
        Activity activity = sActivity;

        ScrollView root = new ScrollView(activity);
        root.setBackgroundColor(Color.WHITE);
        // Touches on the panel do not reach the game under it
        root.setClickable(true);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button closeButton = MCULModuleLayoutCreater.getSameButton(activity, "关闭");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        content.addView(closeButton);

        // Config must hold module_list as an array of strings.
        for (JsonValue name : ULConfig.getConfigJsonObject().get("module_list").asArray()) {
            MCULBase panel = createPanel(name.asString());
            // Null means no panel; only created panels are kept for closePanel.
            if (panel != null) {
                panel.initData();
                panel.initView();
                sPanels.add(panel);
                content.addView(panel.getGroupLayout());
            }
        }

        activity.addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sRootView = root;
        ULLog.i(TAG, "openModuleCheck: " + sPanels.size() + " panel(s)");
    }

    // MC + name when that class exists here, else null
    private static MCULBase createPanel(String name) {
        try {
            // The class needs an accessible no-argument constructor; a class that is not an
            // MCULBase throws a ClassCastException, which is not caught.
            return (MCULBase) Class.forName(PANEL_PACKAGE + name).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            ULLog.i(TAG, "cannot create panel " + name + ": " + e);
            return null;
        }
    }

    // Lets each module panel clean up, then removes the whole panel
    private static void closePanel() {
        // Panels drop their event listeners before the views go.
        for (MCULBase panel : sPanels) {
            panel.removeView();
        }
        sPanels.clear();
        // Null when nothing is shown, so closing twice does nothing.
        if (sRootView != null) {
            ((ViewGroup) sRootView.getParent()).removeView(sRootView);
            sRootView = null;
        }
    }
}
