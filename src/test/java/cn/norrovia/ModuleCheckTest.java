/*
 * Opens the module check panel through the /c/openModuleCheck command and finds its views by text
 * or hint with PayTest.find on the top activity's window. Closing the panel removes its pay and ad
 * listeners from the event dispatcher. The ad buttons show ads for the typed param without
 * answering the game, and report failures in the panel text or as toasts.
 */
package cn.norrovia;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.events.ULEventDispatcher;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ModuleCheckTest extends ULTestBase {
    private static final String[] TYPES = {"默认", "插屏", "插屏视频", "视频", "横幅", "Icon", "原生模板", "原生插屏", "原生横幅", "原生嵌入"};

    private View screen() {
        return device.top().getWindow().getDecorView();
    }

    @Test
    public void opensThePanelOfEachModuleAndClosesIt() {
        startGame();
        run("{\"cmd\":\"/c/openModuleCheck\"}");
        assertNotNull(PayTest.find(screen(), "点击支付"));
        for (String type : TYPES) {
            assertNotNull(type, PayTest.find(screen(), type));
        }
        run("tap 关闭");
        assertNull(PayTest.find(screen(), "点击支付"));
        assertNull(PayTest.find(screen(), "插屏"));
        ULEventDispatcher events = ULEventDispatcher.getInstance();
        // Closing removes the panel's listeners by name, so later pay and ad callbacks no longer
        // reach it.
        assertFalse(events.eventsMap.containsKey("eventOpenVivoPayCallBack"));
        assertFalse(events.eventsMap.containsKey("eventShowVivoAdvCallBack"));
    }

    @Test
    public void advPanelShowsAdsWithoutAnsweringTheGameAndTellsWhatFailed() {
        startGame();
        // Answers sent during start-up are counted first, so the check below shows that the panel
        // added none.
        int answered = answers("/c/openAdvResult");
        run("{\"cmd\":\"/c/openModuleCheck\"}");
        EditText param = (EditText) PayTest.find(screen(), "请输入广告参数");
        // the video loads only after setVersion: the failure shows in the callback text
        param.setText("vid01");
        run("tap 视频");
        assertNotNull(PayTest.find(screen(), "广告对象还未创建，初始化还未完成,无法展示广告"));
        param.setText("int01");
        run("tap 插屏");
        // The interstitial for int01 is on screen, yet tapping it sends no click answer.
        assertTrue(device.tap("广告"));
        run("tap 默认");
        assertNotNull(PayTest.find(screen(), "没有找到广告类型 default 的监听"));
        assertEquals(answered, answers("/c/openAdvResult"));
        assertEquals(0, answers("/c/clickAdvResult"));
        // no ad object for the param, and no ad class for the two native types
        param.setText("nope");
        run("tap 横幅");
        param.setText("int01");
        run("tap 原生插屏", "tap 原生嵌入");
        // split without a limit drops trailing empty pieces. With output after the last toast,
        // four pieces mean three toasts, one for each of the three taps above.
        assertEquals(4, output().split("TOAST 该参数无对应的广告对象").length);
    }
}
