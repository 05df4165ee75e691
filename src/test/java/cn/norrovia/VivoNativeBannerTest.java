package cn.norrovia;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VivoNativeBannerTest extends AdTestBase {

    @Test
    @Config(application = NativeFirst.class)
    public void nativeBannerShowsAtTheBottomOfTheGame() {
        startGame();
        run("{\"cmd\":\"/c/setVersion\"}");
        open("banner", "n1");
        assertEquals(1, code("/c/openAdvResult"));
        assertEquals("n1", answer("/c/openAdvResult").getString("userData", ""));
        assertNotNull(shown("nban01 的原生广告"));
        // The title text sits two levels below the banner container, and that container's
        // FrameLayout gravity must be BOTTOM.
        View banner = (View) shown("广告 nban01").getParent().getParent();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    @Config(application = NativeFirst.class)
    public void nativeBannerClicksOncePerShowClosesAndOpensFromTheModuleCheck() {
        startGame();
        run("{\"cmd\":\"/c/setVersion\"}");
        open("banner", "n1");
        // Two taps on one show must give only one click result.
        run("tap 广告 nban01", "tap 广告 nban01");
        assertEquals(1, answers("/c/clickAdvResult"));
        close("banner");
        assertEquals(1, code("/c/closeAdvResult"));
        assertNull(shown("广告 nban01"));
        open("banner", "n2");
        run("tap 广告 nban01");
        // Reopening the banner allows one more click, so the count reaches 2.
        assertEquals(2, answers("/c/clickAdvResult"));
        close("banner");
        run("{\"cmd\":\"/c/openModuleCheck\"}");
        param("nban01");
        run("tap 原生横幅");
        assertNotNull(shown("广告 nban01"));
        assertTrue(output().contains("/c/openAdvResult {\"code\":1"));
    }

    @Test
    @Config(application = EmptyIds.class)
    public void aFailedNativeLoadIsASkip() {
        startGame();
        run("{\"cmd\":\"/c/setVersion\"}");
        open("banner", "n0");
        assertEquals(0, code("/c/openAdvResult"));
        assertTrue(answer("/c/openAdvResult").getString("msg", "").contains("position id is empty"));
    }
}
