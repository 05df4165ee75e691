/*
 * Checks the vivo pay flow started by /c/openPay: the signature sent to the SDK, and the answers
 * to the game for paid, failed, cancelled and unknown results. It also checks the payCacheInfo
 * preferences, which keep an unknown order until the missed-order query after login reissues it.
 * setNextPayResult on the fake VivoUnionSDK picks the result of the next pay, and getLastPayInfo
 * exposes what was sent, so a test sets the result before the command and reads the order
 * afterwards. find is shared with the other tests to locate panel views by text or hint.
 */
package cn.norrovia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends ULTestBase {
    /**
     * The payId and userData are both echoed back in the pay answer.
     */
    private static final String PAY = "{\"cmd\":\"/c/openPay\",\"data\":{\"payId\":\"%s\",\"userData\":\"%s\"}}";
    private static final String FAILED = "支付失败：未知错误:FAILED";

    @Test
    public void paysASignedOrderAndAnswersUnpaid() throws Exception {
        startGame();
        // setVersion comes first so that the pay table is known. With no result set, the pay fails
        // and the order is not cached.
        run("{\"cmd\":\"/c/setVersion\"}", String.format(PAY, "1001", "u1"));
        JsonObject result = answer("/c/payResult");
        assertEquals("{\"code\":0,\"msg\":\"支付失败\",\"payId\":\"1001\",\"userData\":\"u1\"}", result.toString());
        VivoPayInfo info = VivoUnionSDK.getLastPayInfo();
        // Product 1001 signs an amount of 600 followed by its description and name.
        assertEquals(sign(info, "600&productDesc=60钻石&productName=60钻石"), info.getVivoSignature());
        assertTrue(cache().isEmpty());
    }

    @Test
    public void paidCancelledAndUnknownAnswers() throws Exception {
        startGame();
        run("{\"cmd\":\"/c/setVersion\"}");
        // 0 is a paid result: it is answered with code 1, and the order is reported to the SDK.
        VivoUnionSDK.setNextPayResult(0);
        run(String.format(PAY, "1001", "a"));
        assertEquals(1, answer("/c/payResult").getInt("code", -1));
        assertEquals(1, VivoUnionSDK.getReportedOrders().size());
        VivoUnionSDK.setNextPayResult(-1);
        run(String.format(PAY, "1002", "b"));
        assertEquals("{\"code\":0,\"msg\":\"支付取消\",\"payId\":\"1002\",\"userData\":\"b\"}", answer("/c/payResult").toString());
        assertTrue(cache().isEmpty());
        // unknown: no answer, the order stays cached for the missed-order query; unknown payId pays "0"
        VivoUnionSDK.setNextPayResult(-100);
        run(String.format(PAY, "9999", "c"));
        assertEquals(2, answers("/c/payResult"));
        VivoPayInfo info = VivoUnionSDK.getLastPayInfo();
        // An unknown payId signs an amount of 0 and no product fields, because empty values are
        // left out of the signed string.
        assertEquals(sign(info, "0"), info.getVivoSignature());
        // The cache is keyed by the cp order number and holds the payId and userData needed to
        // answer when the order is reissued.
        assertEquals("{\"payId\":\"9999\",\"userData\":\"c\"}", cache().get(info.getCpOrderNo()));
    }

    @Test
    public void missedOrdersAfterLoginAreReissuedOrReported() {
        startGame();
        // The -100 result leaves this order cached, which makes it the one that the query after
        // login can reissue.
        VivoUnionSDK.setNextPayResult(-100);
        run(String.format(PAY, "1002", "u9"));
        String cpOrderNo = VivoUnionSDK.getLastPayInfo().getCpOrderNo();
        VivoUnionSDK.addMissOrder(new OrderResultInfo("gone1", "T1", OrderResultInfo.OrderStatus.SUCCESS));
        VivoUnionSDK.addMissOrder(new OrderResultInfo(cpOrderNo, "T2", OrderResultInfo.OrderStatus.SUCCESS));
        VivoUnionSDK.addMissOrder(new OrderResultInfo("gone3", "T3", OrderResultInfo.OrderStatus.SUCCESS));
        // A one-element array lets the anonymous listener hand the event's String[] back to the
        // test.
        final String[][] task = new String[1][];
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                task[0] = (String[]) event.data;
            }
        });
        run("{\"cmd\":\"/c/setVersion\"}");
        // Only the missed order that matches the cache is reissued and answered. gone1 and gone3
        // have no cached order and produce no answer.
        assertEquals("{\"userData\":\"u9\",\"payId\":\"1002\",\"code\":1,\"msg\":\"补发成功\"}", answer("/c/prePayResult").toString());
        assertEquals(1, answers("/c/prePayResult"));
        assertEquals("30.0", task[0][3]);
        // The reissued order is reported first, then the others in the order they were queued, and
        // the cache ends up empty.
        assertEquals(Arrays.asList("T2", "T1", "T3"), VivoUnionSDK.getReportedOrders());
        assertTrue(cache().isEmpty());
    }

    @Test
    public void payPanelChecksTheIdAndShowsTheFailureOnlyInThePanel() {
        startGame();
        run("{\"cmd\":\"/c/openModuleCheck\"}", "tap 点击支付");
        // Tapping with no id only shows a toast.
        assertTrue(output().contains("TOAST 请先输入计费点id"));
        EditText edit = (EditText) find(device.top().getWindow().getDecorView(), "请输入计费点");
        edit.setText("1003");
        run("tap 点击支付");
        assertTrue(output().contains("TOAST 该计费点不存在"));
        edit.setText("1001");
        // Two failed pays for 1001 add two lines to the panel and send nothing to the game.
        run("tap 点击支付", "tap 点击支付");
        assertEquals(0, answers("/c/payResult"));
        // Before the long click the text is a single failure line, which is what find matches.
        TextView text = (TextView) find(device.top().getWindow().getDecorView(), FAILED);
        // A long click shows every line, each ended by a newline; a click goes back to a single
        // line.
        text.performLongClick();
        assertEquals(FAILED + "\n" + FAILED + "\n", text.getText().toString());
        text.performClick();
        assertEquals(FAILED, text.getText().toString());
    }

    // the view whose text or hint is the given one
    static View find(View view, String text) {
        // EditText is a TextView, so its text is tried first and its hint second.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || (view instanceof EditText && text.contentEquals(((EditText) view).getHint())))) {
            return view;
        }
        // Depth-first search: the loop runs only for view groups, the first match in child order
        // wins, and null comes back when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Map<String, ?> cache() {
        // All entries of the preferences file where the SDK keeps unfinished orders.
        return RuntimeEnvironment.getApplication().getSharedPreferences("payCacheInfo", 0).getAll();
    }

    // vivo's rule by hand: sorted non-empty k=v joined by &, then & + md5(app key), all md5'd
    private static String sign(VivoPayInfo info, String amountAndRest) throws Exception {
        // amountAndRest supplies the order amount plus any later non-empty fields, such as the
        // description and name for product 1001.
        return md5("appId=100000001&cpOrderNumber=" + info.getCpOrderNo() + "&extInfo=extInfo_test&notifyUrl="
                + info.getNotifyUrl() + "&orderAmount=" + amountAndRest + "&8516ac99dc60603295de7bdb6a153530");
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger drops leading zeros, so %032x pads the result back to 32 hex digits; a digest
        // starting with byte 0x0a prints as 0a…, not a….
        return String.format("%032x", new BigInteger(1, d));
    }
}
