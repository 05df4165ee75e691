/*
 * Robolectric tests for the floating ball the game shows after /c/setVersion: it is added once to
 * the game activity's window manager and is hidden on pause, while its menu is open, and removed
 * on destroy or dispose. Drags must keep it on screen and end with a slide to the nearer side
 * edge. Helpers take the ball as the first view added after the activity's own window and drive it
 * with synthesized touch events, so startWithBall has to run before them.
 */
package cn.norrovia;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norrovia.events.ULEventDispatcher;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;

public class AgeLevelFloatTest extends ULTestBase {
    private Activity game;

    private void startWithBall() {
        startGame();
        game = device.top();
        run("{\"cmd\":\"/c/setVersion\"}", "wait 0.2");
    }

    /** The views added to the game activity's window manager after its own window. */
    private List<View> added() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        // Index 0 is the activity's own window, so the sublist holds only views added later, the
        // ball first.
        return views.subList(1, views.size());
    }

    private View ball() {
        return added().get(0);
    }

    private boolean menuShown() {
        // Finds the close image by resource name; absent or not shown means the menu is closed.
        View close = game.findViewById(game.getResources().getIdentifier("ul_age_level_close_image", "id", game.getPackageName()));
        return close != null && close.isShown();
    }

    /** A finger pressing the ball, moving by dx, dy and lifting after holdMs. */
    private void touch(float dx, float dy, long holdMs) throws InterruptedException {
        drag(dx, dy, holdMs, 1);
        run("wait 0.5");
    }

    /** A finger pressing the ball, moving by dx, dy moves times within holdMs and lifting; the slide is not waited for. */
    private void drag(float dx, float dy, long holdMs, int moves) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // All events share down time t and start at (100, 100); each move steps by (dx, dy), so
        // the last move and the up land at 100 + moves * dx, e.g. ten full-width steps end ten
        // widths to the right.
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= moves; i++) {
            ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + i * dx, 100 + i * dy, 0));
            Thread.sleep(holdMs / moves); // real time: the ball tells a tap from a drag by the wall clock
        }
        ball().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + moves * dx, 100 + moves * dy, 0));
    }

    private WindowManager.LayoutParams place() {
        return (WindowManager.LayoutParams) ball().getLayoutParams();
    }

    @Test
    public void setVersionAddsTheBallOnce() {
        startGame();
        game = device.top();
        assertEquals(0, added().size());
        // A second setVersion must not add a second ball.
        run("{\"cmd\":\"/c/setVersion\"}", "wait 0.2", "{\"cmd\":\"/c/setVersion\"}", "wait 0.2");
        assertEquals(1, added().size());
        assertTrue(ball().isShown());
    }

    @Test
    public void pauseResumeMenuAndDestroy() {
        startWithBall();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(game);
        assertEquals(View.GONE, ball().getVisibility());
        in.callActivityOnResume(game);
        assertEquals(View.VISIBLE, ball().getVisibility());
        run("tap 适龄");
        assertTrue(menuShown());
        assertEquals(View.GONE, ball().getVisibility());
        in.callActivityOnPause(game);
        in.callActivityOnResume(game);
        // Resuming while the menu is open must not bring the ball back.
        assertEquals(View.GONE, ball().getVisibility());
        run("tap 关闭");
        assertFalse(menuShown());
        assertEquals(View.VISIBLE, ball().getVisibility());
        in.callActivityOnDestroy(game);
        // Destroy removes the ball from the window manager.
        assertEquals(0, added().size());
        assertFalse(menuShown());
    }

    @Test
    public void dragStaysOnScreenAndSlidesToTheNearerSideThenDispose() throws InterruptedException {
        startWithBall();
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        int size = ball().getWidth();
        // Far left and down is held on screen: x 0 and y screen height minus twice the ball size.
        touch(-500, 5000, 300);
        assertEquals(0, place().x);
        assertEquals(screen.heightPixels - 2 * size, place().y);
        // Half a screen plus 10 pixels right passes the middle, so the ball settles at width minus
        // its size.
        touch(screen.widthPixels / 2f + 10, -100, 300);
        assertEquals(screen.widthPixels - size, place().x);
        // Half a screen less 20 pixels back lands left of the middle, so it slides to x 0.
        touch(-screen.widthPixels / 2f + 20, 0, 300);
        assertEquals(0, place().x);
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        assertEquals(0, added().size());
        assertFalse(menuShown());
    }

    @Test
    public void aDragDuringASlideEndsItAndDisposeDuringASlideIsSafe() throws InterruptedException {
        startWithBall();
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int size = ball().getWidth();
        // left of the middle: slides to the left edge; held on the right before that slide ends
        drag(width / 2f - size, 0, 200, 1);
        // Ten full-width moves within 200 ms cut the left slide short; after the wait the ball
        // sits at the right edge, so the old slide did not move it back.
        drag(width, 0, 200, 10);
        run("wait 1");
        assertEquals(width - size, place().x);
        drag(-width / 2f, 0, 200, 1);
        // Disposes while a fresh slide runs; the wait lets any slide step run after the ball is
        // removed.
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        run("wait 0.5");
        assertEquals(0, added().size());
    }

    @Test
    public void aRecreatedGameActivityGetsTheBallAndMenu() {
        startWithBall();
        // Reads the test device's activity controllers by reflection; the last one is the game,
        // and recreate gives a new activity that needs setVersion again.
        List<ActivityController<?>> controllers = ReflectionHelpers.getField(device, "controllers");
        controllers.get(controllers.size() - 1).recreate();
        game = device.top();
        run("{\"cmd\":\"/c/setVersion\"}", "wait 0.2");
        assertEquals(1, added().size());
        run("tap 适龄");
        assertTrue(menuShown());
    }
}
