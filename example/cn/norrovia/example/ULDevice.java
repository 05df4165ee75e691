/*
 * Drives the app under Robolectric the way a person would. launch starts the splash activity, and
 * settle then runs the main looper and starts each activity that was asked for, while start
 * pauses, stops and destroys the previous one in Android's order. line sends one request line to
 * NorroViaManager.JsonAPI, to tap, or to a timed wait, and every path ends in settle. tap checks
 * the showing alert dialog's buttons first, then looks through the top activity's windows for a
 * visible TextView with that text. report prints new toasts and dialogs, and two fields remember
 * what was printed so nothing prints twice.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.launch.ULSplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, under Robolectric: launches the splash activity, runs request lines, taps
 * what a person would tap, and prints each toast and dialog that pops up.
 */
public class ULDevice {
    /**
     * Controllers in start order: top() walks this list from the end, and start() treats the last
     * entry as the previous activity.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Dialogs report() has already seen; the shown-dialog list is read whole on each report, so
     * this set keeps each dialog from printing twice.
     */
    private final Set<Dialog> printedDialogs = new HashSet<>();
    /**
     * Index of the first toast in the application's shown-toast list that has not been printed
     * yet; report() moves it up to the list size.
     */
    private int printedToasts;

    /** Starts the launcher activity with the given intent (the launcher intent when null). */
    public void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // setClass replaces any component the intent already had, so launch always opens
        // ULSplashActivity.
        intent.setClass(app, ULSplashActivity.class);
        start(ULSplashActivity.class, intent);
        // Runs the splash's posted work and starts whatever activity it asks for next.
        settle();
    }

    /** One line of the request file. */
    public void line(String line) {
        line = line.trim();
        // A line that starts with "{" goes to the SDK whole, as a game request.
        if (line.startsWith("{")) {
            NorroViaManager.JsonAPI(line);
        } else if (line.startsWith("tap ")) {
            if (!tap(line.substring(4).trim())) {
                System.out.println("NOT FOUND " + line);
            }
        } else if (line.startsWith("wait ")) {
            // Seconds may be fractional: "wait 1.5" gives 1500 ms.
            long millis = (long) (Double.parseDouble(line.substring(5).trim()) * 1000);
            // 100 ms steps: 1500 ms runs 15 of them and 150 ms runs 2, because both 0 and 100 are
            // below 150. A zero or negative wait runs none. The real sleep lets other threads
            // progress, while idleFor moves the main looper's clock on by the same amount.
            for (long passed = 0; passed < millis; passed += 100) {
                sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                report();
            }
        }
        // Lines that match no form do nothing, but they still settle.
        settle();
    }

    /** The activity on top: the last started one that is not finishing. */
    public Activity top() {
        // Newest first; returns null when the list is empty or every activity is finishing.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Clicks the button of the showing dialog, or the shown view, whose text is the given one. */
    public boolean tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing is checked, with its buttons tried in the
        // order positive, negative, neutral.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            for (int which : buttons) {
                View button = alert.getButton(which);
                if (button != null && text.contentEquals(((TextView) button).getText())) {
                    button.performClick();
                    return true;
                }
            }
        }
        // The decor view comes first and the window manager's views after it; the loop below
        // searches from the end, so the last window added is searched first and the decor view
        // last.
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
            WindowManager wm = top.getWindowManager();
            ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
            roots.addAll(shadowWm.getViews());
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                // a finger reaches the view under it that takes the touch (e.g. an image under a label)
                if (!view.isClickable() && touch(roots.get(i), view)) {
                    return true;
                }
                // else the nearest view that takes clicks
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return true;
            }
        }
        // Nothing matched, and line() prints NOT FOUND.
        return false;
    }

    /** Presses and releases at the centre of view, through its window's root (as the screen does); whether a view took it. */
    private boolean touch(View root, View view) {
        // A view with zero width has not been laid out and cannot be hit, so the caller falls back
        // to clicking up the parent chain.
        if (view.getWidth() == 0) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, which the root's dispatch expects: a view 80x40 at
        // (100, 200) is pressed at (140, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only the DOWN result decides whether a view took the touch; UP is sent so the gesture
        // completes.
        boolean taken = root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    /**
     * Depth-first, children from last to first, so the child drawn on top wins, and a match inside
     * a child beats the group itself. A view that is not VISIBLE hides its whole subtree.
     */
    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        return null;
    }

    /** Runs the main looper until idle, and starts each activity that was asked for, as Android would. */
    private void settle() {
        // At most 20 rounds, so activities that keep starting each other cannot loop forever; each
        // round idles, reports, and starts one requested activity.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Stops once no activity was asked for, or when the intent names no explicit
            // component, since implicit intents are not resolved here.
            if (next == null || next.getComponent() == null) {
                return;
            }
            try {
                start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                System.out.println("NO ACTIVITY " + next.getComponent().getClassName());
            }
        }
    }

    private void start(Class<? extends Activity> activityClass, Intent intent) {
        // The latest controller, even when it is finishing.
        ActivityController<? extends Activity> previous = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        // Added before setup so the list keeps start order.
        controllers.add(controller);
        // Android's order: the old activity pauses, the new one is created, started, resumed and
        // given focus, and then the old one stops and is destroyed if it is finishing.
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        controller.setup();
        controller.windowFocusChanged(true);
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
    }

    /** Prints the toasts and dialogs shown since the last call. */
    private void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; printedToasts < toasts.size(); printedToasts++) {
            Object shadow = Shadow.extract(toasts.get(printedToasts));
            // The toast's text is read through reflection from the shadow's "text" field.
            System.out.println("TOAST " + ReflectionHelpers.getField(shadow, "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add() is false for a dialog already seen; every dialog is remembered, but only
            // AlertDialogs are printed.
            if (printedDialogs.add(dialog) && dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                System.out.println("DIALOG " + shadow.getTitle() + ": " + shadow.getMessage());
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so later code can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
