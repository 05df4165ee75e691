/*
 * An activity that calls super for each lifecycle callback and then forwards it to the matching
 * static method of NorroViaManager, with an empty FrameLayout as its content. Each
 * "eventJsonRpcCall" answer is printed as "RPC" followed by the event data, which is the JSON text
 * that NorroViaManager.JsonRpcCall builds.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

/**
 * The game's part: an activity that hands its lifecycle to NorroViaManager and prints every answer
 * the SDK sends back.
 */
public class ULGameActivity extends Activity {

    private final ULEvent.EventCallBack answerListener = new ULEvent.EventCallBack() {
        @Override
        public void callEvent(ULEvent event) {
            System.out.println("RPC " + event.data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout keeps the decor view, which ULDevice searches, free of views of the
        // game's own.
        setContentView(new FrameLayout(this));
        // the game listens to the answers before the SDK starts its modules
        ULEventDispatcher.getInstance().addEventListener("eventJsonRpcCall", -1, answerListener);
        // Records this activity as the game activity, starts the modules that are not ads, and
        // registers the network receiver.
        NorroViaManager.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides the modules' onDestroy, this also unregisters the network receiver.
        NorroViaManager.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorroViaManager.onWindowFocusChanged(hasFocus);
    }
}
