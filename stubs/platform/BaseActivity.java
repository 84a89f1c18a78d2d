/*
 * Stand-in for the Flutter embedding's activity, the host of the app's Dart side. It keeps one
 * method-call handler per channel name and hands each call from the Dart side to it; a call on a
 * channel with no handler answers notImplemented. Key events are sent to the Dart side on
 * "flutter/keyevent", and one it did not handle goes on to the activity's default key handling.
 */
package platform;

import android.app.Activity;
import android.view.KeyEvent;

import app.geocode.PlatformCallHandler;

import channel.ResultCallback;

import com.google.android.gms.internal.auth.t_2;

import e2.s_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import p2.c_2;
import p2.k_2;

public class BaseActivity extends Activity {
    /** The Dart side's end of the messages this activity sends; it answers through reply. */
    public interface DartSide {
        void send(String channel, Object message, c_2 reply);
    }

    private final Map<String, k_2> handlers = new HashMap<>();
    /** Null while no Dart side listens, as when the engine has not started: replies are then null. */
    public DartSide dartSide;

    public void setMethodCallHandler(String channel, k_2 handler) {
        this.handlers.put(channel, handler);
    }

    /** A method call that the Dart side sends on a channel. */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, ResultCallback result) {
        k_2 handler = this.handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.p(new s_2(method, arguments), result);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        t_2 responder = handled -> {
            if (!handled) {
                super.dispatchKeyEvent(event);
            }
        };
        c_2 reply = new PlatformCallHandler(new PlatformCallHandler(responder));
        if (this.dartSide == null) {
            reply.t(null);
            return true;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown");
            message.put("keyCode", event.getKeyCode());
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        this.dartSide.send("flutter/keyevent", message, reply);
        return true;
    }
}
