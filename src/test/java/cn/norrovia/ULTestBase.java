package cn.norrovia;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ULDevice;
import cn.norrovia.module.sdk.ULVivoSdk;
import cn.norrovia.module.sdk.floatview.ULAgeLevelFloatMenu;
import cn.norrovia.base.ULAgreement;

import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs the program as the start command does (application from the manifest, splash, game
 * activity) and keeps what it prints, so a test can read the answers the game got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ULTestBase {
    protected ULDevice device;
    /**
     * Everything printed during the test; output() reads it as UTF-8.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream saved;

    @Rule
    public TestWatcher printOnFailure = new TestWatcher() {
        @Override
        protected void failed(Throwable e, Description description) {
            // Goes to the real stdout saved in setup, because System.out still points at the
            // buffer.
            saved.println(output());
        }
    };

    @Before
    public void captureOutput() {
        saved = System.out;
        // Autoflush plus UTF-8, so the Chinese texts in output() match as soon as they are
        // printed.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Robolectric's log lines go into the same buffer, so Log output can be searched too.
        ShadowLog.stream = System.out;
        device = new ULDevice();
    }

    // the SDK keeps singletons; the next test's application starts them anew
    @After
    public void resetSdk() {
        // Restored first, so nothing later in teardown prints into the buffer.
        System.setOut(saved);
        ShadowLog.stream = null;
        ReflectionHelpers.setStaticField(NorroViaManager.class, "gameActivity", null);
        ReflectionHelpers.setStaticField(ULEventDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(ULVivoSdk.class, "instance", null);
        ReflectionHelpers.setStaticField(ULAgreement.class, "instance", null);
        ReflectionHelpers.setStaticField(ULAgeLevelFloatMenu.class, "instance", null);
        ULAgeLevelFloatMenu.IS_SHOW_BALL = false;
        VivoUnionSDK.reset();
    }

    /** Launches, agrees to the privacy dialog and skips the splash ad: the game activity is on top. */
    protected void startGame() {
        device.launch(null);
        // The 0.5 s wait lets the jump from the splash into the game finish.
        run("tap 同意", "tap 跳过", "wait 0.5");
    }

    protected void run(String... lines) {
        for (String line : lines) {
            device.line(line);
        }
    }

    protected String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The data of the last answer the game got for cmd, or null. */
    protected JsonObject answer(String cmd) {
        JsonObject found = null;
        for (String line : output().split("\n")) {
            // Only lines starting with "RPC " are answers; 4 is the length of that prefix.
            if (line.startsWith("RPC ")) {
                JsonObject message = JsonObject.readFrom(line.substring(4));
                if (cmd.equals(message.getString("cmd", ""))) {
                    found = message.get("data").asObject();
                }
            }
        }
        return found;
    }

    /** How many answers the game got for cmd. */
    protected int answers(String cmd) {
        // Counts exact matches: "{" and "/" are escaped for the regex, and the closing quote keeps
        // /c/x from also counting /c/xY.
        return output().split("RPC \\{\"cmd\":\"" + cmd.replace("/", "\\/") + "\"", -1).length - 1;
    }
}
