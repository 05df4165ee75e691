/*
 * Tests the exit dialog answers and the vivo game center commands: opening the center through its
 * jump intent, and the game center mode reported in /c/channelInfoResult and
 * /c/updateVivoGameCenterMode. That mode follows the fromPackage extra of the launching or newest
 * intent and the privilege config flag.
 */
package cn.norrovia;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norrovia.base.ULConfig;
import cn.norrovia.module.sdk.ULVivoGameCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExitAndGameCenterTest extends ULTestBase {
    private static final String OPEN = "{\"cmd\":\"/c/openVivoGameCenter\"}";
    private static final String OPEN_RESULT = "/c/openVivoGameCenterResult";
    private static final String UPDATE = "/c/updateVivoGameCenterMode";

    @Test
    public void exitGameAsksWithTheVivoExitDialog() {
        startGame();
        run("{\"cmd\":\"/c/exitGame\"}", "tap 取消");
        // Cancel answers code 0 and exit answers code 1.
        assertEquals(0, answer("/c/exitGameResult").getInt("code", -1));
        run("{\"cmd\":\"/c/exitGame\"}", "tap 退出");
        assertEquals(1, answer("/c/exitGameResult").getInt("code", -1));
    }

    @Test
    public void openVivoGameCenterStartsItsJumpIntentForThePackage() {
        startGame();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // only an intent something can take starts
        // The resolver entry matches only this exact URI, built from the package name
        // cn.norrovia.example.
        Intent jump = new Intent().setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1"
                + "&pkgName=cn.norrovia.example&t_from=Privilege_cn.norrovia.example"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(jump, new ResolveInfo());
        run(OPEN);
        // This answer's code is a string, "1" on success.
        assertEquals("1", answer(OPEN_RESULT).getString("code", ""));
    }

    @Test
    public void openVivoGameCenterFailsWithoutGameCenterAndSaysNothingWithoutPackage() {
        startGame();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no game center installed
        run(OPEN);
        assertEquals("0", answer(OPEN_RESULT).getString("code", ""));
        // With an empty package name no answer is sent, so the count stays at the one from the
        // first open.
        ULConfig.getConfigJsonObject().set("package_name", "");
        run(OPEN);
        assertEquals(1, answers(OPEN_RESULT));
    }

    @Test
    public void launchFromTheGameCenterSaysModeTwo() {
        launchFrom("com.vivo.game");
        run("{\"cmd\":\"/c/setVersion\"}");
        // Launched from com.vivo.game the mode is "2", with one update answer.
        assertEquals("2", mode());
        assertEquals(1, answers(UPDATE));
    }

    @Test
    public void gameCenterModeFollowsResumesNewIntentsAndThePrivilege() {
        launchFrom("com.vivo.game");
        Activity game = device.top();
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        pauseAndResume(android, game);
        // The resume while still coming from com.vivo.game adds the second update answer.
        assertEquals(2, answers(UPDATE));
        android.callActivityOnNewIntent(game, new Intent().putExtra("fromPackage", "com.other"));
        pauseAndResume(android, game);
        run("{\"cmd\":\"/c/setVersion\"}");
        assertEquals("1", mode());
        // A new intent from another package gives mode "1" and no further update answer.
        assertEquals(2, answers(UPDATE));

        ULConfig.getConfigJsonObject().set("s_sdk_vivo_game_center_privilege_enabled", "0");
        // init rereads the flag; with it "0", even com.vivo.game gives mode "0" and no update.
        ULVivoGameCenter.init(); // as at application start
        android.callActivityOnNewIntent(game, new Intent().putExtra("fromPackage", "com.vivo.game"));
        pauseAndResume(android, game);
        run("{\"cmd\":\"/c/setVersion\"}");
        assertEquals("0", mode());
        assertEquals(2, answers(UPDATE));
    }

    private void launchFrom(String fromPackage) {
        device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("fromPackage", fromPackage));
        // Taps through the first screens by their button text and waits for the game.
        run("tap 同意", "tap 跳过", "wait 0.5");
    }

    private void pauseAndResume(Instrumentation android, Activity game) {
        android.callActivityOnPause(game);
        android.callActivityOnResume(game);
    }

    private String mode() {
        // The mode comes as a string; "" when the answer lacks it.
        return answer("/c/channelInfoResult").getString("vivoGameCenterMode", "");
    }
}
