/*
 * Drives the vivo login flow that the /c/setVersion command starts, and reads the game's answers
 * from the captured output: channel info, the real-name check result (skip, success or fail) and
 * the report of missed orders. The fake VivoUnionSDK's static setters decide how the login, the
 * real-name check and the missed-order query behave. The s_sdk_force_login config value decides
 * whether a cancelled, unanswered or offline login is left alone or answered with a dialog. Each
 * setter must run before the command, focus change or broadcast it is meant to affect, because the
 * flow reads them as it goes.
 */
package cn.norrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.ULConfig;
import cn.norrovia.module.sdk.ULVivoSdk;

import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ULTestBase {
    /**
     * Sending this command starts a login, so the tests send it again to begin a new one.
     */
    private static final String SET_VERSION = "{\"cmd\":\"/c/setVersion\"}";
    private static final String REAL_NAME = "/c/checkRealNameResult";
    /**
     * Dialog text as it appears in the captured output, where count() finds it.
     */
    private static final String FORCE_DIALOG = "DIALOG 提示: 请登录后再进行游戏";
    private static final String OFFLINE_DIALOG = "DIALOG 提示: 防沉迷检测流程未结束，请勿关闭网络";

    @Test
    public void setVersionAnswersChannelInfoLogsInChecksRealNameAndReissues() {
        startGame();
        // The missed order is queued before setVersion so that the query after login finds it. It
        // is reported by its trans id even though no cached order matches cp-lost.
        VivoUnionSDK.addMissOrder(new OrderResultInfo("cp-lost", "trans-lost", OrderResultInfo.OrderStatus.SUCCESS));
        run(SET_VERSION);
        JsonObject info = answer("/c/channelInfoResult");
        assertTrue(info.getBoolean("isSupportCheckRealName", false));
        assertTrue(info.getBoolean("isThirdExit", false));
        assertEquals("1", info.getString("vivoGameCenterMode", ""));
        assertEquals("300钻石", info.get("payInfo").asObject().get("1002").asObject().getString("proName", ""));
        // With no real-name answer set on the fake SDK, the check answers skip.
        assertEquals("skip", realName());
        assertFalse(ULVivoSdk.getInstance().openId.isEmpty());
        assertEquals(Collections.singletonList("trans-lost"), VivoUnionSDK.getReportedOrders());
    }

    @Test
    public void realNameSaysSuccessWhenVerifiedAndFailWhenUnavailable() {
        startGame();
        VivoUnionSDK.setRealNameAnswer(true, 20);
        run(SET_VERSION);
        assertEquals("success", realName());
        // The second setVersion logs in again, and realName() reads the last answer, so fail
        // belongs to the run where the check is unavailable.
        VivoUnionSDK.setRealNameFailed(true);
        run(SET_VERSION);
        assertEquals("fail", realName());
    }

    @Test
    public void cancelledLoginSkipsOrWithForceLoginAsksAgainUpToThreeLogins() {
        startGame();
        VivoUnionSDK.setLoginCancel(true);
        VivoUnionSDK.setRealNameAnswer(true, 20);
        run(SET_VERSION); // login 1
        assertEquals("skip", realName());
        // Without force login, the cancelled login 1 only answered skip. From here on, a cancel
        // shows the dialog instead.
        forceLogin("1");
        // setVersion starts login 2, and its cancel shows the dialog. The first tap starts login
        // 3, whose cancel shows it again. The second tap starts nothing, so the text is counted
        // twice and the only real-name answer is the one from login 1.
        run(SET_VERSION, "tap 登录", "tap 登录"); // logins 2 and 3, then no more
        assertEquals(2, count(FORCE_DIALOG));
        assertEquals(1, answers(REAL_NAME));
        // 退出 would end the process (System.exit): followed only up to the button
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void focusBackWhileLoggingInRetriesAfterTwoSecondsWithForceLoginElseSkips() {
        startGame();
        Activity game = loginWithoutAnswer();
        forceLogin("1");
        run(SET_VERSION);
        ULVivoSdk.getInstance().registerAccountCallback(game); // the next login answers
        VivoUnionSDK.setRealNameAnswer(true, 20);
        // Focus comes back and leaves again within the delay, and no retry follows: 2.5 s later
        // nothing has been answered.
        game.onWindowFocusChanged(true);
        game.onWindowFocusChanged(false);
        run("wait 2.5");
        assertEquals(0, answers(REAL_NAME));
        // Focus returns for good. At 1.8 s the 2 s delay has not yet passed, while 1.8 + 0.4 = 2.2
        // s passes it and the retried login answers success.
        game.onWindowFocusChanged(true);
        run("wait 1.8");
        assertEquals(0, answers(REAL_NAME));
        run("wait 0.4");
        assertEquals("success", realName());

        // A second login that hangs, now with force login off: focus coming back answers skip at
        // once, with no wait.
        loginWithoutAnswer();
        forceLogin("0");
        run(SET_VERSION);
        game.onWindowFocusChanged(true);
        assertEquals("skip", realName());
    }

    @Test
    public void networkLostDuringForcedLoginAsksToStayOnline() {
        startGame();
        Activity game = loginWithoutAnswer(); // login and anti-addiction check keep running
        run(SET_VERSION);
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // Kept so that the network can be brought back at the end.
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline(cm);
        // Offline, but with force login not yet set to 1, the broadcast shows no dialog.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run("wait 0.1");
        assertEquals(0, count(OFFLINE_DIALOG));
        forceLogin("1");
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With force login on, the broadcast shows the dialog, and tapping 确定 while still offline
        // shows it a second time.
        run("wait 0.1", "tap 确定");
        assertEquals(2, count(OFFLINE_DIALOG));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once online again, 确定 closes it without a third dialog.
        run("tap 确定");
        assertEquals(2, count(OFFLINE_DIALOG));
    }

    @Test
    public void offlineAtGameStartWithForceLoginAsksForTheNetwork() {
        // The config value is set before startGame so that it holds when the game starts offline.
        forceLogin("1");
        offline(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        startGame();
        // Retrying while still offline shows the same dialog again, so it is counted twice.
        run("tap 重试");
        assertEquals(2, count("DIALOG 提示: 网络未连接，请连接网络后重试"));
    }

    private void offline(ConnectivityManager cm) {
        // Makes the active network a disconnected Wi-Fi one; the shadow keeps returning it until
        // it is set again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    // the vivo login page gives no answer (the player left it): the login keeps running
    private Activity loginWithoutAnswer() {
        // Returns the top activity, the game, so that tests can feed it focus changes and
        // broadcasts, or register a real callback on it later.
        Activity game = device.top();
        VivoUnionSDK.registerAccountCallback(game, null);
        return game;
    }

    private void forceLogin(String value) {
        // Writes into the live config object, so a test can switch the value between steps and
        // later checks see the new value.
        ULConfig.getConfigJsonObject().set("s_sdk_force_login", value);
    }

    private String realName() {
        // Result of the last real-name answer, or empty when it has no result field.
        return answer(REAL_NAME).getString("result", "");
    }

    private int count(String text) {
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of matches. For example, "a T b T" splits into three pieces, giving a
        // count of 2.
        return output().split(text, -1).length - 1;
    }

    @Test
    public void backboardCoversTheGameUntilRemoved() {
        startGame();
        ViewGroup content = device.top().findViewById(android.R.id.content);
        int children = content.getChildCount();
        // The board appears only after posted work runs, hence the short wait before it is read as
        // the child placed after the existing ones.
        ULVivoSdk.getInstance().addBackboard();
        run("wait 0.1");
        View board = content.getChildAt(children);
        assertTrue(board.isClickable());
        assertEquals(Color.BLACK, ((ColorDrawable) board.getBackground()).getColor());
        assertEquals(content.getWidth(), board.getWidth());
        assertEquals(content.getHeight(), board.getHeight());
        // The size checks mean something only if layout happened, so the height must be positive.
        assertTrue(board.getHeight() > 0);
        ULVivoSdk.getInstance().removeBackboard();
        // Removal is checked without a wait, so it takes effect at once.
        assertEquals(children, content.getChildCount());
    }
}
