/*
 * After startGame, ULGameActivity is on top, and setVersion answers with channel info that offers
 * the real-name check and lists product 1001 at a price of 600, sent as a string.
 */
package cn.norrovia;

import cn.norrovia.example.ULGameActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ULTestBase {

    @Test
    public void startsAgreesJumpsToTheGameAndAnswersChannelInfo() {
        startGame();
        assertTrue(device.top() instanceof ULGameActivity);
        run("{\"cmd\":\"/c/setVersion\"}");
        JsonObject info = answer("/c/channelInfoResult");
        assertTrue(info.getBoolean("isSupportCheckRealName", false));
        assertEquals("600", info.get("payInfo").asObject().get("1001").asObject().getString("price", ""));
    }
}
