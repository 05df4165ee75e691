/*
 * Drives each vivo ad type through the /c/openAdv and /c/closeAdv commands after setVersion, and
 * checks the game's answers: open and close codes, one click answer per show, sound pause and
 * resume around videos, reloads after a close, a failed load or a timeout, and the dispose event.
 * Variant applications from AdTestBase change the ids the ads are built with. run() lets scheduled
 * work happen, while a direct NorroViaManager.JsonAPI call returns before any load finishes. This
 * is how states such as loading or closed-while-loading are reached.
 */
package cn.norrovia;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;

import com.vivo.mobilead.unified.base.StandInAdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VivoAdTest extends AdTestBase {

    /**
     * Ads load only after setVersion, so every test that shows an ad starts here.
     */
    private void start() {
        startGame();
        run("{\"cmd\":\"/c/setVersion\"}");
    }

    @Test
    public void bannerShowsClicksAndCloses() {
        start();
        open("banner", "b1");
        assertEquals(1, code("/c/openAdvResult"));
        assertEquals("b1", answer("/c/openAdvResult").getString("userData", ""));
        run("tap 广告", "tap 广告");
        // Two taps on one show send a single click answer.
        assertEquals(1, answers("/c/clickAdvResult"));
        close("banner");
        assertEquals(1, code("/c/closeAdvResult"));
        assertNull(shown("广告"));
    }

    @Test
    public void interstitialShowsClicksAndCloses() {
        start();
        open("inter", "i1");
        assertEquals(1, code("/c/openAdvResult"));
        run("tap 广告", "tap 广告", "tap 关闭");
        assertEquals(1, answers("/c/clickAdvResult"));
        assertNull(shown("广告"));
        close("inter"); // the show has ended
        assertEquals(0, code("/c/closeAdvResult"));
    }

    @Test
    @Config(application = NativeFirst.class)
    public void nativeExpressShowsClicksAndCloses() {
        start();
        open("inter", "e1");
        assertEquals(1, code("/c/openAdvResult"));
        run("tap 广告", "tap 广告", "tap 关闭");
        assertEquals(1, answers("/c/clickAdvResult"));
        assertNull(shown("广告"));
        close("inter");
        assertEquals(0, code("/c/closeAdvResult"));
    }

    @Test
    public void interstitialVideoShowsPausesSoundAndLoadsAgainAfterClose() {
        start();
        open("interVideo", "iv1");
        assertEquals(1, code("/c/openAdvResult"));
        // Showing a video pauses the game's sound, and the close resumes it exactly once.
        assertTrue(answers("/c/pauseSound") > 0);
        run("tap 广告", "tap 关闭");
        assertEquals(1, answers("/c/clickAdvResult"));
        assertEquals(1, answers("/c/resumeSound"));
        // The second show succeeds because the close started a new load.
        open("interVideo", "iv2");
        assertEquals(1, code("/c/openAdvResult"));
        assertEquals(2, answers("/c/openAdvResult"));
    }

    @Test
    public void rewardVideoRewardsOnlyAPlayToTheEndAndLoadsAgainAfterClose() {
        start();
        open("video", "v1");
        assertTrue(answers("/c/pauseSound") > 0);
        run("tap 广告", "tap 关闭");
        assertEquals(1, answers("/c/clickAdvResult"));
        assertEquals(1, answers("/c/resumeSound"));
        // Closed before the end, the show answers code 0 with the play-fail message instead of a
        // reward.
        assertEquals(0, code("/c/openAdvResult"));
        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, answer("/c/openAdvResult").getString("msg", ""));
        // loaded again after the close, and played to the end
        open("video", "v2");
        // Waiting 5.1 s before the close lets the play end, so this show answers 1 with its own
        // userData.
        run("wait 5.1", "tap 关闭");
        assertEquals("v2", answer("/c/openAdvResult").getString("userData", ""));
        assertEquals(1, code("/c/openAdvResult"));
    }

    @Test
    public void floatIconShowsWhereTheLayoutSaysAndCloses() {
        start();
        open("icon", "c0"); // replaced by the next show
        // Layout is given as fractions. x 0.5 gives a left margin of half the window width, and y
        // 0.75 gives a top margin of (1 − 0.75) of its height, so y counts up from the bottom.
        run("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"icon\",\"userData\":\"c1\",\"layout\":{\"x\":0.5,\"y\":0.75}}}");
        assertEquals(1, code("/c/openAdvResult"));
        View root = device.top().getWindow().getDecorView();
        // The margins are set on the parent container of the shown view.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) shown("广告").getParent()).getLayoutParams();
        assertEquals(root.getWidth() / 2, lp.leftMargin);
        assertEquals(root.getHeight() / 4, lp.topMargin);
        run("tap 广告", "tap 广告");
        assertEquals(1, answers("/c/clickAdvResult"));
        close("icon");
        assertEquals(1, code("/c/closeAdvResult"));
        assertNull(shown("广告"));
    }

    @Test
    @Config(application = NoMediaId.class)
    public void withoutMediaIdEveryShowIsSkipped() {
        start();
        // Under NoMediaId nothing is shown: each type answers 0 and still echoes its userData.
        for (String type : new String[]{"banner", "inter", "interVideo", "video", "icon"}) {
            open(type, type);
            assertEquals(type, 0, code("/c/openAdvResult"));
            assertEquals(type, answer("/c/openAdvResult").getString("userData", ""));
        }
        assertNull(shown("广告"));
    }

    @Test
    public void bannerRules() {
        start();
        // closed while loading: answered when the ad arrives, and not shown
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"banner\",\"userData\":\"b0\"}}");
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/closeAdv\",\"data\":{\"type\":\"banner\",\"userData\":\"b0\"}}");
        assertEquals(0, answers("/c/closeAdvResult"));
        // When the ad arrives, the close is answered 1, the open is answered 0, and nothing is
        // shown.
        run("wait 0.1");
        assertEquals(1, code("/c/closeAdvResult"));
        assertEquals(0, code("/c/openAdvResult"));
        assertNull(shown("广告"));
        // shown, closed, shown again without a new request; one click per show
        open("banner", "b1");
        run("tap 广告", "tap 广告");
        close("banner");
        open("banner", "b2");
        assertEquals(1, code("/c/openAdvResult"));
        // The load count stays at two, so b2 reused the banner already loaded instead of
        // requesting a new one.
        assertEquals(2, count("banner loadAd"));
        run("tap 广告", "tap 广告");
        // One click answer per show, and the second one carries b2.
        assertEquals(2, answers("/c/clickAdvResult"));
        assertEquals("b2", answer("/c/clickAdvResult").getString("userData", ""));
        // its own 关闭 ends the show
        run("tap 关闭", "wait 0.2");
        assertNull(shown("广告"));
        close("banner");
        assertEquals(0, code("/c/closeAdvResult"));
    }

    @Test
    @Config(application = EmptyIds.class)
    public void videosSkipWhileLoadingAndAfterAFailedLoadThenLoadAgain() {
        startGame();
        // Direct calls, so both video opens arrive while their first loads are still running.
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/setVersion\"}");
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"interVideo\"}}");
        assertEquals("adv is loading", answer("/c/openAdvResult").getString("msg", ""));
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"video\"}}");
        assertEquals("adv is loading", answer("/c/openAdvResult").getString("msg", ""));
        // After the wait the loads have failed on the empty ids. Opens then answer 0 with the
        // reason and start no new load.
        run("wait 0.1");
        for (String type : new String[]{"interVideo", "video"}) {
            open(type, type);
            assertEquals(0, code("/c/openAdvResult"));
            assertTrue(answer("/c/openAdvResult").getString("msg", "").contains("position id is empty"));
        }
        assertEquals(1, count("interstitial video load"));
        assertEquals(1, count("reward video loadAd"));
        // The failed loads are retried on a timer: 10.2 s later, each type has loaded a second
        // time.
        run("wait 10.2");
        assertEquals(2, count("interstitial video load"));
        assertEquals(2, count("reward video loadAd"));
    }

    @Test
    public void rewardVideoLoadTimeoutLoadsAgain() {
        startGame();
        // Set before setVersion, so the reward video load uses a 1 s timeout.
        ULConfig.getConfigJsonObject().set("i_sdk_adv_vivo_video_timeout", 1);
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/setVersion\"}");
        // the first load never answers
        ((Handler) ReflectionHelpers.getStaticField(StandInAdView.class, "mainHandler")).removeCallbacksAndMessages(null);
        open("video", "v0");
        assertEquals("adv is loading", answer("/c/openAdvResult").getString("msg", ""));
        // Past the 1 s timeout a new load starts and completes, so the next show plays and pauses
        // the sound once.
        run("wait 1.2");
        // loaded again after the timeout: shown
        open("video", "v1");
        assertEquals(1, answers("/c/pauseSound"));
        assertTrue(shown("广告") != null);
    }

    @Test
    public void disposeRemovesTheShownBannerAndIconAndAnInterstitialStillLoading() {
        start();
        open("banner", "b1");
        assertEquals(1, code("/c/openAdvResult"));
        open("icon", "c1");
        assertEquals(1, code("/c/openAdvResult"));
        // The interstitial is requested directly and is still loading when the dispose event
        // comes.
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"type\":\"inter\",\"userData\":\"i1\"}}");
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        // This wait is long enough for the interstitial to arrive, so an empty screen shows that
        // dispose removed it along with the banner and the icon.
        run("wait 0.1");
        assertNull(shown("广告"));
    }

    @Test
    public void moduleCheckShowEventsReachTheAdObjectOfTheirParam() {
        start();
        run("{\"cmd\":\"/c/openModuleCheck\"}");
        // With exp01 as the panel's ad param, the 原生模板 button shows the ad and logs a success
        // result.
        param("exp01");
        run("tap 原生模板");
        assertTrue(shown("广告") != null);
        assertTrue(output().contains("/c/openAdvResult {\"code\":1"));
        // ban02 has no ad object, so the banner button only shows a toast.
        param("ban02");
        run("tap 横幅");
        assertTrue(output().contains("TOAST 该参数无对应的广告对象"));
    }
}
