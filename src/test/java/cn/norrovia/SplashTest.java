/*
 * Starts the app from the launcher, through the privacy dialog, into ULSplashActivity, and follows
 * the splash ad until ULGameActivity is on top. By default the splash is the native one for
 * nspl01; when adv_list names a vivo splash, that one is shown instead. Timings are driven by wait
 * lines: a 5 s countdown, a 3 s limit for an ad that never answers, and a jump that waits until
 * the splash is resumed. Answers sent before the game activity exists appear only as JsonRpcCall
 * log lines, which logged() parses.
 */
package cn.norrovia;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.example.ULGameActivity;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.application.ApplicationULVivo;
import cn.norrovia.module.sdk.ULAdvVivo;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;

import static org.junit.Assert.*;

public class SplashTest extends ULTestBase {

    /** Sets adv_list; ULAdvManager.init rebuilds the ad objects from it, as at start. */
    private void advList(String name) {
        ULConfig.getConfigJsonObject().set("adv_list", new JsonArray().add(name));
        ULAdvManager.init();
    }

    private void launchAndAgree() {
        device.launch(null);
        run("tap 同意");
    }

    private boolean onSplash() {
        return device.top() instanceof ULSplashActivity;
    }

    private boolean inGame() {
        return device.top() instanceof ULGameActivity;
    }

    private View view(String id) {
        Activity a = device.top();
        // Looks the id up by resource name in the app package, so tests need no generated R class.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int count(String text) {
        // Quoted because the counted texts include JSON with braces and quotes; limit -1 keeps a
        // match at the very end counted.
        return output().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The answers sent while the game activity did not exist yet are only logged. */
    private JsonObject logged(String cmd) {
        JsonObject found = null;
        for (String line : output().split("\n")) {
            int at = line.indexOf("JsonRpcCall:");
            // Matches the command together with its closing quote, so a command whose name starts
            // with cmd is not taken for it.
            if (at >= 0 && line.contains("{\"cmd\":\"" + cmd + "\"")) {
                // 12 is the length of "JsonRpcCall:", so the JSON starts right after it; the last
                // matching line wins.
                found = JsonObject.readFrom(line.substring(at + 12)).get("data").asObject();
            }
        }
        return found;
    }

    @Test
    public void appStartInitsTheUnionSdkAndThePrivacyAnswerIsKept() {
        // The application from the manifest has already run: it set the app id, while privacy
        // stays unpassed until the player agrees.
        assertEquals("100000001", VivoUnionSDK.getAppId());
        assertFalse(VivoUnionSDK.isPassPrivacy());
        device.launch(null);
        // Refusing closes the splash without recording an activity.
        run("tap 拒绝");
        assertNull(device.top());
        assertNull(VivoUnionSDK.getAgreedActivity());
        device.launch(null);
        Activity splash = device.top();
        run("tap 同意");
        assertSame(splash, VivoUnionSDK.getAgreedActivity());
        assertNotNull(logged("/c/openNativeAdvResult"));
        new ApplicationULVivo().onFakeCreate(); // what the next application start does
        assertTrue(VivoUnionSDK.isPassPrivacy());
        run("tap 跳过", "wait 0.5");
        device.launch(null);
        // Only the first two launches asked; the third, coming after the agreement was kept, shows
        // no dialog.
        assertEquals(2, count("DIALOG 隐私政策"));
    }

    @Test
    public void nativeSplashShowsItsItemAndCountsDownToTheGame() {
        launchAndAgree();
        assertEquals("广告 nspl01", text("ul_native_title"));
        assertEquals("nspl01 的原生广告", text("ul_native_desc"));
        // The countdown starts at five seconds: the app is still on the splash at 3.5 s and in the
        // game after 6 s.
        assertEquals("5s", text("ul_native_time_text"));
        assertEquals(120, view("ul_native_logo_image").getLayoutParams().width);
        // The logged answer's data wraps a second data object holding the item's fields. url is
        // present and empty; if it were missing, "?" would appear.
        JsonObject data = logged("/c/openNativeAdvResult").get("data").asObject();
        assertEquals("广告 nspl01|nspl01 的原生广告|", data.getString("title", "") + "|" + data.getString("desc", "") + "|" + data.getString("url", "?"));
        run("wait 3.5");
        assertTrue(onSplash());
        run("wait 2.5");
        assertTrue(inGame());
    }

    @Test
    public void nativeSplashLandscapeTapAndSkip() {
        ULConfig.getConfigJsonObject().set("screen_orientation", "landscape");
        launchAndAgree();
        // In landscape the logo is narrower than the 120 seen in the portrait test.
        assertEquals(96, view("ul_native_logo_image").getLayoutParams().width);
        run("tap 广告 nspl01");
        // A tap on the item answers both the native click and the general click.
        assertEquals(1, logged("/c/clickNativeAdvResult").getInt("code", 0));
        assertEquals("点击", logged("/c/clickAdvResult").getString("msg", ""));
        assertTrue(output().contains("ULAdvVivoNativeItem: onAdClick:nspl01"));
        // Skipping does not jump at once; the game follows within half a second.
        run("tap 跳过");
        assertTrue(onSplash());
        run("wait 0.5");
        assertTrue(inGame());
    }

    @Test
    public void nativeSplashWithoutAnswerIn3sIsASkipThatJumps() {
        // an ad source that never answers
        ULAdvVivo.getNativeManager().bindNativeObjectItem("nspl01", (activity, param, callBack) -> null);
        launchAndAgree();
        // No item arrives: the app is still on the splash at 2 s and in the game by 3.5 s, and the
        // skip answer carries the timeout message.
        run("wait 2");
        assertTrue(onSplash());
        run("wait 1.5");
        assertTrue(inGame());
        assertEquals("request time is too lang", logged("/c/openAdvResult").getString("msg", ""));
    }

    @Test
    public void nativeSplashReleasedBeforeTheTimeoutStillReportsTheSkip() {
        ULAdvVivo.getNativeManager().bindNativeObjectItem("nspl01", (activity, param, callBack) -> null);
        launchAndAgree();
        // The splash is destroyed before the limit, yet the timeout still sends its answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(device.top());
        run("wait 3.5");
        assertEquals("request time is too lang", logged("/c/openAdvResult").getString("msg", ""));
    }

    @Test
    public void vivoSplashShowsAndTimesOverToTheGame() {
        advList("ULAdvVivoSplash_spl01");
        launchAndAgree();
        // The vivo splash is built with the app title, description and orientation from the
        // config.
        assertTrue(output().contains("appTitle=NorroVia vivo, appDesc=附近小伙伴都在玩, splashOrientation=1"));
        assertEquals(1, logged("/c/openAdvResult").getInt("code", 0));
        // The app is still on the splash at 4.5 s and in the game by 5.5 s.
        run("wait 4.5");
        assertTrue(onSplash());
        run("wait 1");
        assertTrue(inGame());
    }

    @Test
    public void vivoSplashClickIsReportedOnceAndSkipJumps() {
        advList("ULAdvVivoSplash_spl01");
        launchAndAgree();
        run("tap 广告", "tap 广告");
        // Both taps reach the ad, but only the first is answered.
        assertEquals(2, count("ULAdvVivoSplash: onADClicked"));
        assertEquals(1, count("JsonRpcCall:{\"cmd\":\"/c/clickAdvResult\""));
        run("tap 跳过");
        assertTrue(inGame());
    }

    @Test
    public void vivoSplashFailedLoadIsASkipThatJumps() {
        // Nothing after the underscore gives an empty position id, so the load fails and the app
        // jumps straight on with code 0.
        advList("ULAdvVivoSplash_");
        launchAndAgree();
        assertTrue(inGame());
        assertEquals(0, logged("/c/openAdvResult").getInt("code", 1));
    }

    @Test
    public void jumpWaitsForTheSplashToResume() {
        advList("ULAdvVivoSplash_spl01");
        launchAndAgree();
        Activity splash = device.top();
        // Pausing the splash holds back the jump: the time-over callback fires within 5.5 s, but
        // the splash stays on top until it is resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        run("wait 5.5");
        assertTrue(output().contains("onAdTimeOver"));
        assertTrue(onSplash());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        run("wait 0.1");
        assertTrue(inGame());
    }
}
